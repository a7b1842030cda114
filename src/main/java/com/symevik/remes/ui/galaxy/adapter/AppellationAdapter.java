/*
 * Shows a list of AppellationBean entries as single text rows in a RecyclerView, tinting each
 * row's text by the bean's isSelected flag. A tap on a row sends the holder's adapter position to
 * the OnItemClickListener given through setOnItemClickListener. The list is kept by reference, so
 * changes the caller makes to it show up after a notify call on this adapter.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.AppellationBean;

import java.util.List;

public class AppellationAdapter extends RecyclerView.Adapter<AppellationAdapter.ViewHolder>{

    /**
     * Backing list shared with the caller; getItemCount and onBindViewHolder read it directly on
     * each call.
     */
    private List<AppellationBean> itemList;
    private Context mContext;
    //点击事件
    private OnItemClickListener onItemClickListener;

    public AppellationAdapter(Context context, List<AppellationBean> list) {
        this.itemList = list;
        mContext = context;
    }


    @Override
    public AppellationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.appellation_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AppellationAdapter.ViewHolder holder, final int position) {
        AppellationBean bean = itemList.get(position);
        holder.text_appellation_info.setText(bean.name);
        // Selected entries get an opaque highlight color and every other entry is set back to
        // opaque white, which also clears a highlight left on a recycled holder.
        if (bean.isSelected){
            holder.text_appellation_info.setTextColor(0xffffa10c);
        }else{
            holder.text_appellation_info.setTextColor(0xffffffff);
        }

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_appellation_info;


        public ViewHolder(View view) {
            super(view);
            text_appellation_info = (TextView) view.findViewById(R.id.text_appellation_info);
            // The whole row view is the click target, handled by this holder's onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's position at the moment of the click, not the
            // position it was first bound with.
            onItemClickListener.onItemClick(getAdapterPosition());
        }

    }

}
