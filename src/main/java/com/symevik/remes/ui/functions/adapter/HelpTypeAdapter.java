/*
 * Shows a list of HelpTypeData entries, one help_type_item row each showing only the entry's name,
 * and reports row taps to an OnItemClickListener. The adapter reads the caller's list in place, so
 * changes to that list appear only after the caller notifies the adapter. The listener must be set
 * before the first tap.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.functions.bean.HelpTypeBean;

import java.util.List;

public class HelpTypeAdapter extends RecyclerView.Adapter<HelpTypeAdapter.ViewHolder> {
    private List<HelpTypeBean.HelpTypeData> itemList;
    private Context mContext;

    public HelpTypeAdapter(Context context, List<HelpTypeBean.HelpTypeData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelpTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HelpTypeAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.help_type_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(HelpTypeAdapter.ViewHolder holder, final int position) {
        HelpTypeBean.HelpTypeData data = itemList.get(position);
        // Only the name is bound, so a reused holder has no other per-item state that needs
        // resetting.
        holder.text_type.setText(data.name);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Inner, non-static class, so onClick can reach the adapter's onItemClickListener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_type;

        public ViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index, which can differ from the bound
            // one after inserts or removals, and is RecyclerView.NO_POSITION while the row is
            // being removed.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
