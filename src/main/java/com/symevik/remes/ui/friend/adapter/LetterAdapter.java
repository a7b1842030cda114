/*
 * Shows a column of letters, one LetterBean per row, with a blue circle behind each letter marked
 * isSelected. A tap anywhere on a row passes its current adapter position to onItemClickListener.
 * That listener must be set first, either through the setter or through the public field. The
 * adapter never changes isSelected itself, so the highlight follows the flag as of the last bind.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.LetterBean;

import java.util.List;

public class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.ViewHolder> {
    private List<LetterBean> itemList;
    /**
     * Public, so callers can assign it directly as well as through setOnItemClickListener.
     */
    public OnItemClickListener onItemClickListener;
    private Context mContext;

    public LetterAdapter(Context mContext, List<LetterBean> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public LetterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LetterAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LetterAdapter.ViewHolder holder, final int position) {

        final LetterBean letterBean = itemList.get(position);

        //显示信息
        holder.text_letter.setText(letterBean.letter);

        if (letterBean.isSelected) {
            holder.text_letter.setBackgroundResource(R.drawable.circle_blue);
        } else {
            // Resource 0 removes the background; this is needed because a recycled holder may
            // still show the circle from a selected letter.
            holder.text_letter.setBackgroundResource(0);
        }


    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        viewType = super.getItemViewType(position);
        return viewType;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_letter;

        public ViewHolder(View itemView) {
            super(itemView);
            text_letter = (TextView) itemView.findViewById(R.id.text_letter);
            // The whole row is the tap target, handled by onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed, and the listener must already be set.
            onItemClickListener.onItemClick(this.getAdapterPosition());
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }



}
