/*
 * Lists the user's remarks in my_remark_item rows. Each row shows a title, content, a date line
 * that names the recipient when one is set, an optional check mark for selection mode, and a
 * delete button whose icon and row background follow the theme. Row taps reach the
 * OnItemClickListener with the current adapter position, and delete taps reach the
 * OnItemDeleteClickListener with the bound position; both listeners must be set before the user
 * taps. Selection mode is driven by the isCanOption and isSelected flags on each item, so the
 * caller changes those flags and notifies the adapter to redraw the marks.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.ui.functions.bean.RemarkBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;

import java.util.List;

/**
 * 我的留言adapter
 */

public class MyRemarkAdapter extends RecyclerView.Adapter<MyRemarkAdapter.ViewHolder> {
    private Context mContext;
    private List<RemarkBean.RemarkData> itemList;

    public MyRemarkAdapter(Context context, List<RemarkBean.RemarkData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public MyRemarkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyRemarkAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_remark_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyRemarkAdapter.ViewHolder holder, final int position) {
        RemarkBean.RemarkData data = itemList.get(position);

        //若写给号不为空，则写给号显示在时间上
        if(!TextUtils.isEmpty(data.star_name)) {
            holder.text_date.setText("写给【" + data.star_name + "】 编辑于 " + TimeUtil.getTimeFormatText(data.created_at));
        } else {
            holder.text_date.setText("编辑于 " + TimeUtil.getTimeFormatText(data.created_at));
        }
        holder.text_title.setText(data.title);
        holder.text_content.setText(data.content);
        // Sets the card width to the screen width minus 18dp on each side, in pixels. For example,
        // if dip2px returns 54 on a 1080-pixel-wide screen, the width is 1080 - 108 = 972. The
        // width is set on every bind, before layout, so reused holders get the same value.
        holder.layout_item.getLayoutParams().width = SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 18.0F) * 2;

        //若该记录可被选择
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

        // Theme 0 pairs the white background with delete_icon, and theme 1 pairs the black
        // background with delete_icon_warm. Other tags leave both as they were.
        if(SPHelper.getThemeTag() == 0) {
            holder.layout_item.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
            holder.image_delete.setImageResource(R.mipmap.delete_icon);
        } else if(SPHelper.getThemeTag() == 1) {
            holder.layout_item.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
            holder.image_delete.setImageResource(R.mipmap.delete_icon_warm);
        }

        //删除按钮点击事件
        holder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The listener object is replaced on each
                // bind.
                onItemDeleteClickListener.onItemDeleteClick(position);
            }
        });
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
        public TextView text_title, text_content, text_date;
        public ImageView image_check, image_delete;
        public FrameLayout layout_item;
        public LinearLayout layout_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            text_title = itemView.findViewById(R.id.text_title);
            text_date = itemView.findViewById(R.id.text_date);
            text_content = itemView.findViewById(R.id.text_content);
            image_check = itemView.findViewById(R.id.image_check);
            layout_item = itemView.findViewById(R.id.layout_item);
            layout_delete = itemView.findViewById(R.id.layout_delete);
            image_delete = itemView.findViewById(R.id.image_delete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemDeleteClickListener onItemDeleteClickListener;
    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }
}
