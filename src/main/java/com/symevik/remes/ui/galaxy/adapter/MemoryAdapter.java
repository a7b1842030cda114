/*
 * Binds memory entries to cards showing a title, creation time and content, and reports card taps
 * by current adapter position. Each card's background follows the theme tag read from SPHelper at
 * bind time. A theme change therefore takes effect through notifyByThemeChanged, which rebinds all
 * rows.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.MemoryListBean;
import com.symevik.remes.utils.SPHelper;

import java.util.List;

/**
 * 记忆列表的适配器
 */
public class MemoryAdapter extends RecyclerView.Adapter<MemoryAdapter.ViewHolder> {

    private List<MemoryListBean.MemoryData> itemList;
    private Context mContext;

    public MemoryAdapter(Context context, List<MemoryListBean.MemoryData> itemList){
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.memory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        final MemoryListBean.MemoryData item = itemList.get(position);

        holder.text_title.setText(item.title);
        // created_at is shown exactly as the bean holds it, with no formatting.
        holder.text_date.setText(item.created_at);
        holder.text_content.setText(item.content);

        // Tags 0 and 1 each pick a rounded background drawable; for any other tag the recycled
        // card keeps the background it last had.
        if(SPHelper.getThemeTag() == 0){
            holder.layout_memory.setBackgroundResource(
                    R.drawable.button_all_round_bg_white_fff_4dp);
        }else if(SPHelper.getThemeTag() == 1){
            holder.layout_memory.setBackgroundResource(
                    R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    //当主题改变后刷新
    public void notifyByThemeChanged(){
        // A full rebind makes every visible card read the theme tag again and swap its background.
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public TextView text_title, text_date, text_content;
        public FrameLayout layout_memory;

        public ViewHolder(View itemView){
            super(itemView);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            text_content = (TextView) itemView.findViewById(R.id.text_content);
            layout_memory = (FrameLayout) itemView.findViewById(R.id.layout_memory);

            // The whole card is the tap target, and the holder handles it itself.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            // getAdapterPosition gives the card's position at tap time, so it stays correct after
            // list changes; it is RecyclerView.NO_POSITION (-1) while a layout update is pending.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
