/*
 * Renders story search results into RecyclerView rows: an image loaded by the shared ImageLoader,
 * the title, read and comment counts, and a creation time formatted by TimeUtil. On each bind, the
 * theme tag from SPHelper picks the color of the secondary texts and the background of the two
 * circle views, so notifyByThemeChanged only has to rebind the rows. Row taps pass the adapter
 * position to the listener from setOnItemClickListener, which must be set before the first tap.
 */
package com.symevik.remes.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.search.bean.StorySearchBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StorySearchAdapter extends RecyclerView.Adapter<StorySearchAdapter.ViewHolder> {
    private List<StorySearchBean.StorySearchData> itemList;
    private Context mContext;

    private OnItemClickListener onItemClickListener;

    public StorySearchAdapter(Context mContext, List<StorySearchBean.StorySearchData> itemList) {
        this.itemList = itemList;
        // Keeps the caller's list reference, so the caller's later changes show after a notify
        // call.
        this.mContext = mContext;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View circle_1;
        public View circle_2;
        public ImageView image;
        public TextView text_title;
        public TextView text_read_number;
        public TextView text_comment_number;
        /**
         * These two views get no text from this adapter, only the theme color in onBindViewHolder.
         */
        public TextView text_read_number1;
        public TextView text_comment_number1;
        public TextView text_date;

        public ViewHolder(View view) {
            super(view);
            circle_1 = view.findViewById(R.id.circle_1);
            circle_2 = view.findViewById(R.id.circle_2);
            image = (ImageView) view.findViewById(R.id.image);
            text_title = (TextView) view.findViewById(R.id.text_title);
            text_read_number = (TextView) view.findViewById(R.id.text_read_number);
            text_comment_number = (TextView) view.findViewById(R.id.text_comment_number);
            text_read_number1 = (TextView) view.findViewById(R.id.text_read_number1);
            text_comment_number1 = (TextView) view.findViewById(R.id.text_comment_number1);
            text_date = (TextView) view.findViewById(R.id.text_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the position the row holds now in the adapter, which can differ from the
            // position it had when it was bound.
            onItemClickListener.onItemClick(getAdapterPosition());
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_story_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StorySearchBean.StorySearchData item = itemList.get(position);
        ImageLoader.getInstance().displayImage(item.img_url, holder.image, RemesApp.options);
        holder.text_title.setText(item.title);
        // The counts are String fields, so setText shows them exactly as received.
        holder.text_read_number.setText(item.pageviews);
        holder.text_comment_number.setText(item.comments);

        holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));

        //设置社区字体和背景色
        if (SPHelper.getThemeTag() == 0) {
            holder.text_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_read_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_read_number1.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_comment_number1.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.circle_1.setBackgroundResource(R.drawable.circle_gray_70);
            holder.circle_2.setBackgroundResource(R.drawable.circle_gray_70);
        } else if (SPHelper.getThemeTag() == 1) {
            holder.text_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_read_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_read_number1.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_comment_number1.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.circle_1.setBackgroundResource(R.drawable.circle_gray_70_warm);
            holder.circle_2.setBackgroundResource(R.drawable.circle_gray_70_warm);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds every row through notifyDataSetChanged, so each one reads the current theme tag in
     * onBindViewHolder.
     */
    public void notifyByThemeChanged()
    {
        notifyDataSetChanged();
    }
}
