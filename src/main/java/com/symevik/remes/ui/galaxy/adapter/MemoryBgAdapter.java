/*
 * Shows background choices for the memory page: a placeholder layout for type 1 entries, otherwise
 * the entry's drawable resource, with a mark on each entry whose isSelected is true. Taps are
 * reported by current position, and the caller updates isSelected and refreshes. The adapter
 * itself does not limit how many entries are marked.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.galaxy.bean.MemoryBgBean;

import java.util.List;

/**
 * 记忆页背景选择列表的适配器
 */
public class MemoryBgAdapter extends RecyclerView.Adapter<MemoryBgAdapter.ViewHolder> {

    private List<MemoryBgBean> itemList;
    private Context mContext;

    public MemoryBgAdapter(Context context, List<MemoryBgBean> itemList){
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.memory_bg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        final MemoryBgBean item = itemList.get(position);

        // Type 1 shows the placeholder, and any other type is treated as an image whose res must
        // be a valid drawable id. Both views' visibility is set in each branch because holders are
        // recycled.
        if(item.type == 1){
            holder.layout_no_bg.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        }else{
            holder.layout_no_bg.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(item.res);
        }
        // The mark is shown or hidden on every bind so a recycled holder never keeps a stale mark.
        if(item.isSelected){
            holder.image_select.setVisibility(View.VISIBLE);
        }else{
            holder.image_select.setVisibility(View.GONE);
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

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public ImageView image, image_select;
        public RelativeLayout layout_no_bg;

        public ViewHolder(View itemView){
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            image_select = (ImageView) itemView.findViewById(R.id.image_select);
            layout_no_bg = (RelativeLayout) itemView.findViewById(R.id.layout_no_bg);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view){
            // getAdapterPosition gives the row's current position, or RecyclerView.NO_POSITION
            // (-1) while a layout update is pending.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
