/*
 * Binds a list of story records to RecyclerView rows built from foot_story_item. Each bind loads
 * the cover through the shared ImageLoader and fills the title, counts and formatted date. It also
 * toggles the video and check icons from flags on the record, and recolours secondary text by the
 * theme tag read from SPHelper. The adapter keeps the caller's list object, so the caller changes
 * that list and then calls a notify method. Row clicks are passed to the listener registered
 * through setOnItemClickListener, as the row's adapter position.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.functions.bean.StoryFootBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoryFootAdapter extends RecyclerView.Adapter<StoryFootAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Same list object given to the constructor; getItemCount and onBindViewHolder read it
     * directly, so any addition or removal must be followed by a notify call to keep positions and
     * views in step.
     */
    private List<StoryFootBean.StoryFootData> itemList;

    /**
     * Must be set before the first row click, because ViewHolder.onClick calls it without checking
     * for null.
     */
    private OnItemClickListener onItemClickListener;

    public StoryFootAdapter(Context context, List<StoryFootBean.StoryFootData> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public StoryFootAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params that match the
        // RecyclerView, while leaving attachment to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.foot_story_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StoryFootAdapter.ViewHolder holder, int position) {
        StoryFootBean.StoryFootData data = itemList.get(position);

        // Display options come from the application-wide RemesApp.options, so placeholder and
        // caching behaviour is shared with other image lists.
        ImageLoader.getInstance().displayImage(data.img_url, holder.image, RemesApp.options);
        holder.text_title.setText(data.title);
        // Each count is the record's string joined to a label; for example, pageviews "12" shows
        // as "12  阅读".
        holder.text_read_num.setText(data.pageviews + "  阅读");
        holder.text_comment_num.setText(data.comments + "  评论");
        holder.text_date.setText(TimeUtil.getTimeFormatText(data.created_at));

        // Any non-empty video_url shows the badge, and both null and "" hide it. The else branch
        // is needed because a recycled holder may still show the badge from an earlier row.
        if (!TextUtils.isEmpty(data.video_url)) {
            holder.image_video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.image_video_icon.setVisibility(View.GONE);
        }
        // Sets the row width to the screen width stored by SPHelper, replacing the width from the
        // inflated layout.
        holder.layout_item.getLayoutParams().width = SPHelper.getScreenWidth();

        // Both flags live on the data item, so the check icon's visibility and checked state come
        // back correctly after scrolling and recycling.
        if (data.isCanOption) {
            holder.image_check.setVisibility(View.VISIBLE);
            if (data.isSelected)
                holder.image_check.setImageResource(R.mipmap.task_checked);
            else
                holder.image_check.setImageResource(R.mipmap.task_unchecked);
        } else {
            holder.image_check.setVisibility(View.GONE);
        }
        // Tag 0 applies the default grey dots and sub text colour, and tag 1 applies the warm
        // variants. Any other value changes nothing, so a recycled row keeps the colours it last
        // had.
        if (SPHelper.getThemeTag() == 0) {
            holder.circle_1.setBackgroundResource(R.drawable.circle_gray_70);
            holder.circle_2.setBackgroundResource(R.drawable.circle_gray_70);
            holder.text_read_num.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_comment_num.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            holder.circle_1.setBackgroundResource(R.drawable.circle_gray_70_warm);
            holder.circle_2.setBackgroundResource(R.drawable.circle_gray_70_warm);
            holder.text_read_num.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_comment_num.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }
    }

    /**
     * Theme colours are applied only during binding, so a full rebind is what repaints the visible
     * rows after the theme tag changes.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the base default, so all rows share the single layout inflated in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so that binding does no repeated
     * findViewById calls. It is also the click handler for the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View circle_1;
        public View circle_2;
        public ImageView image;
        public ImageView image_video_icon;
        public TextView text_title;
        public TextView text_date;
        public TextView text_read_num;
        public TextView text_comment_num;
        public ImageView image_check;
        public LinearLayout layout_item;

        public ViewHolder(View itemView) {
            super(itemView);
            circle_1 = itemView.findViewById(R.id.circle_1);
            circle_2 = itemView.findViewById(R.id.circle_2);
            image = (ImageView) itemView.findViewById(R.id.image);
            image_video_icon = (ImageView) itemView.findViewById(R.id.image_video_icon);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            text_read_num = (TextView) itemView.findViewById(R.id.text_read_num);
            text_comment_num = (TextView) itemView.findViewById(R.id.text_comment_num);

            image_check = (ImageView) itemView.findViewById(R.id.image_check);
            layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects pending adapter changes and can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
