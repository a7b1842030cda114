/*
 * Lists the gardens a user can pick from when writing a remark. Each my_remark_garden_item row
 * shows an avatar, a name taken from the item's content field and an optional check mark. Avatars
 * load through the Universal Image Loader singleton with RemesApp.options. The caller owns
 * selection: it sets isCanOption and isSelected on the items, receives row taps as adapter
 * positions through the OnItemClickListener, and must notify the adapter, for example through
 * notifyByThemeChanged, to redraw the check marks or apply a new theme.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GardenBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的留言——选择花园adapter
 */

public class MyRemarkGardenAdapter extends RecyclerView.Adapter<MyRemarkGardenAdapter.ViewHolder> {
    private Context mContext;
    private List<GardenBean.GardenData> itemList;

    public MyRemarkGardenAdapter(Context context, List<GardenBean.GardenData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public MyRemarkGardenAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyRemarkGardenAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_remark_garden_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyRemarkGardenAdapter.ViewHolder holder, final int position) {
        GardenBean.GardenData data = itemList.get(position);

        ImageLoader.getInstance().displayImage(data.user_avatr, holder.image_avatar, RemesApp.options);
        // The name view shows the item's content field.
        holder.text_name.setText(data.content);

        //若花园可被选择
        if(data.isCanOption) {
            holder.image_check.setVisibility(View.VISIBLE);
            if(data.isSelected) {
                holder.image_check.setImageResource(R.mipmap.task_checked);
            } else {
                holder.image_check.setImageResource(R.mipmap.task_unchecked);
            }
        } else {
            holder.image_check.setVisibility(View.GONE);
        }

        // Tag 0 gives the white rounded background and 1 the black one. Other values leave the
        // background unchanged.
        if(SPHelper.getThemeTag() == 0) {
            holder.layout_item.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
        } else if(SPHelper.getThemeTag() == 1) {
            holder.layout_item.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    /**
     * 刷新数据
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_name;//选中对象名称
        public ImageView image_avatar;//头像图标
        public ImageView image_check;//选中标志

        public FrameLayout layout_item;//布局

        public ViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.text_name);
            image_avatar = itemView.findViewById(R.id.image_avatar);
            layout_item = itemView.findViewById(R.id.layout_item);
            image_check = itemView.findViewById(R.id.image_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition follows pending list changes and can be RecyclerView.NO_POSITION
            // while a row is being removed. onItemClickListener must be set before the first tap.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
