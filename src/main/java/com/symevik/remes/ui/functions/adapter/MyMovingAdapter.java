/*
 * Lists the user's posts in my_moving_item rows, each showing a cover image, title, read count,
 * comment count, a formatted time and a video marker. Cover images load asynchronously through the
 * Universal Image Loader singleton with the app-wide RemesApp.options. Row taps are forwarded as
 * adapter positions to the OnItemClickListener, which must be set before the first tap.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.functions.bean.MovingBean;
import com.symevik.remes.utils.TimeUtil;
import com.symevik.remes.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的动态adapter
 */

public class MyMovingAdapter extends RecyclerView.Adapter<MyMovingAdapter.ViewHolder> {
    private List<MovingBean.MovingData> itemList;
    private Context mContext;

    public MyMovingAdapter(Context context, List<MovingBean.MovingData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public MyMovingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyMovingAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_moving_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(MyMovingAdapter.ViewHolder holder, final int position) {
        MovingBean.MovingData data = itemList.get(position);

        // Loading is asynchronous; what the view shows while loading or on failure comes from
        // RemesApp.options.
        ImageLoader.getInstance().displayImage(data.img_url, holder.image, RemesApp.options);
        holder.text_title.setText(data.title);
        // The read count goes through num2thousand before its label, while the comment count is
        // shown as the raw number.
        holder.text_read_num.setText(Utils.num2thousand(data.pageviews) + "  阅读");
        holder.text_comment_num.setText(data.comments + "  评论");
        holder.text_date.setText(TimeUtil.getTimeFormatText(data.created_at));
        // TextUtils.isEmpty is true for both null and an empty string, so the icon shows only when
        // video_url has characters. Both branches set visibility, so a reused holder never keeps
        // the previous row's icon.
        if(!TextUtils.isEmpty(data.video_url)) {
            holder.image_video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.image_video_icon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Inner class, so onClick can reach the adapter's listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image, image_video_icon;
        public TextView text_title, text_date, text_read_num, text_comment_num;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            image_video_icon = itemView.findViewById(R.id.image_video_icon);
            text_title = itemView.findViewById(R.id.text_title);
            text_date = itemView.findViewById(R.id.text_date);
            text_read_num = itemView.findViewById(R.id.text_read_num);
            text_comment_num = itemView.findViewById(R.id.text_comment_num);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition follows pending list changes and can be RecyclerView.NO_POSITION
            // while a row is being removed.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    //设置监听事件
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
