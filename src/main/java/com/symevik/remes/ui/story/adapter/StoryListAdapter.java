/*
 * Shows a list of stories as cards with a cover image, title, text, candle, read and comment
 * counts, and a video marker when the story has a video URL. Card sizes are derived from the
 * screen width stored in SPHelper. Icons and colors come from SPHelper's theme tag, and tag 1
 * picks the "_warm" resources. Clicks on the whole card, the comment area and the candle area are
 * passed to three listeners that the owner sets through the setter methods before rows can be
 * tapped. notifyByThemeChanged rebinds every row so a theme change shows without new data.
 */
package com.symevik.remes.ui.story.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnCandleClickListener;
import com.symevik.remes.interfaces.OnCommentListClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:
 * 故事列表适配器
 */
public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The live list supplied by the owner; positions handed to listeners index into it.
     */
    private List<StoryListBean.StoryData> itemList;
    /**
     * Receives taps on the whole card, set through setOnItemClickListener.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Receives taps on the candle area, set through setOnCandleClickListener.
     */
    private OnCandleClickListener onCandleClickListener;
    /**
     * Receives taps on the comment area, set through setOnCommentListClickListener.
     */
    private OnCommentListClickListener onCommentListClickListener;

    // 创建构造方法
    public StoryListAdapter(Context mContext, List<StoryListBean.StoryData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        StoryListBean.StoryData storyData = itemList.get(position);

        // The video icon is set both ways on every bind because recycled holders keep the
        // visibility of the story they showed before.
        if (!TextUtils.isEmpty(storyData.video_url)) {
            holder.image_video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.image_video_icon.setVisibility(View.GONE);
        }

        holder.text_title.setText(storyData.title);

        holder.text_content.setText(storyData.content);
        holder.text_candle_number.setText(storyData.candles);
        holder.text_read_number.setText(storyData.pageviews);
        holder.text_comment_number.setText(storyData.comments);
        // The cover is loaded asynchronously by Universal Image Loader with the app-wide display
        // options.
        ImageLoader.getInstance().displayImage(storyData.img_url, holder.image, RemesApp.options);

        // Card and cover widths match the screen width in pixels, and the cover height is 48
        // percent of it; a 1080 px wide screen gives a cover height of (int) 518.4, that is 518
        // px.
        holder.layout_item.getLayoutParams().width = SPHelper.getScreenWidth();
        holder.rl_top.getLayoutParams().width = SPHelper.getScreenWidth();
        holder.rl_top.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 0.48);
        // The card height is fixed at 280 dp, converted to pixels for the current density.
        holder.layout_item.getLayoutParams().height = DensityUtil.dip2px(mContext, 280);

        // A new listener is attached on each bind, replacing the one from the row's previous
        // story, and it reports the position this row was bound with.
        holder.layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentListClickListener.onCommentListClick(position);
            }
        });

        // Besides the position, the handler receives this row's candle and circle image views.
        holder.layout_candle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCandleClickListener.onCandleClick(position, holder.image_candle, holder.image_circle);
            }
        });

        // A candles_type of "1" selects the lit candle icon and highlight color; any other value
        // selects the unlit ones.
        if(storyData.candles_type.equals("1")){
            // 点燃状态
            if (SPHelper.getThemeTag() == 0) {
                holder.image_candle.setImageResource(R.mipmap.story_candle_sel);
                holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow_normal));
                // INVISIBLE keeps the circle's layout space, unlike GONE, so the candle row does
                // not shift.
                holder.image_circle.setVisibility(View.INVISIBLE);
            } else if (SPHelper.getThemeTag() == 1) {
                holder.image_candle.setImageResource(R.mipmap.story_candle_sel_warm);
                holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.text_yellow));
                holder.image_circle.setVisibility(View.INVISIBLE);
            }
        } else {
            if (SPHelper.getThemeTag() == 0) {
                holder.image_candle.setImageResource(R.mipmap.story_candle);
                holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
                holder.image_circle.setVisibility(View.INVISIBLE);
            } else if (SPHelper.getThemeTag() == 1) {
                holder.image_candle.setImageResource(R.mipmap.story_candle_warm);
                holder.text_candle_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
                holder.image_circle.setVisibility(View.INVISIBLE);
            }
        }

        // 按主题切换图片
        if (SPHelper.getThemeTag() == 0) {
            holder.image_story_eye.setImageResource(R.mipmap.story_eye);
            holder.image_story_comment.setImageResource(R.mipmap.story_comment);
            holder.text_read_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            holder.image_story_eye.setImageResource(R.mipmap.story_eye_warm);
            holder.image_story_comment.setImageResource(R.mipmap.story_comment_warm);
            holder.text_read_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
            holder.text_comment_number.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }
    }

    public void setOnCandleClickListener(OnCandleClickListener onCandleClickListener) {
        this.onCandleClickListener = onCandleClickListener;
    }

    /**
     * Rebinding all rows makes onBindViewHolder read the current theme tag again for each visible
     * card.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every card uses the default type and the single story_item layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * The holder looks up its views once and reports taps on the whole card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image_video_icon;
        public TextView text_title;
        public TextView text_content;
        public ImageView image;
        public ImageView image_candle;
        public ImageView image_circle;
        public ImageView image_story_eye;
        public ImageView image_story_comment;
        public TextView text_candle_number;
        public TextView text_read_number;
        public TextView text_comment_number;
        public RelativeLayout rl_top;
        public LinearLayout layout_item;
        public LinearLayout layout_comment;
        public LinearLayout layout_candle;

        public ViewHolder(View itemView) {
            super(itemView);

            image_video_icon = (ImageView) itemView.findViewById(R.id.image_video_icon);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
            text_content = (TextView) itemView.findViewById(R.id.text_content);
            image = (ImageView) itemView.findViewById(R.id.image);
            image_candle = (ImageView) itemView.findViewById(R.id.image_candle);
            image_circle = (ImageView) itemView.findViewById(R.id.image_circle);
            image_story_eye = (ImageView) itemView.findViewById(R.id.image_story_eye);
            image_story_comment = (ImageView) itemView.findViewById(R.id.image_story_comment);
            text_candle_number = (TextView) itemView.findViewById(R.id.text_candle_number);
            text_read_number = (TextView) itemView.findViewById(R.id.text_read_number);
            text_comment_number = (TextView) itemView.findViewById(R.id.text_comment_number);
            rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);
            layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
            layout_comment = (LinearLayout) itemView.findViewById(R.id.layout_comment);
            layout_candle = (LinearLayout) itemView.findViewById(R.id.layout_candle);
            // The holder is the card's own click listener, while the comment and candle areas get
            // separate listeners during binding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which is NO_POSITION (-1) while
            // a data change is still waiting for layout.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCommentListClickListener(OnCommentListClickListener onCommentListClickListener) {
        this.onCommentListClickListener = onCommentListClickListener;
    }

}
