/*
 * Lists the comments on a story with each commenter's avatar, name, text, formatted time and
 * praise count. A praise icon reflects whether the comment is already praised, and taps on the
 * praise area go to a listener set through setOnItemZanClickListener. Tapping an avatar opens
 * PersonalCenterActivity for the commenter with a shared-element transition. The date color
 * follows SPHelper's theme tag, and notifyByThemeChanged rebinds every row so a theme change
 * shows.
 */
package com.symevik.remes.ui.story.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemZanClickListener;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.story.bean.StoryCommentListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:
 * 故事评论列表适配器
 */
public class StoryMoreCommentAdapter extends RecyclerView.Adapter<StoryMoreCommentAdapter.ViewHolder> {

    /**
     * Used both for resources and, cast to Activity, for starting the profile screen, so it must
     * be an Activity.
     */
    private Context mContext;
    private List<StoryCommentListBean.StoryCommentData> itemList;
    private OnItemZanClickListener onItemZanClickListener;

    // 创建构造方法
    public StoryMoreCommentAdapter(Context mContext, List<StoryCommentListBean.StoryCommentData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_story_more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Declared final so the click listeners created below can read the commenter's id.
        final StoryCommentListBean.StoryCommentData item = itemList.get(position);

        // The avatar is loaded asynchronously with the app-wide display options.
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image_avatar, RemesApp.options);
        holder.text_comment_name.setText(item.user_name);
        holder.text_comment_content.setText(item.content);
        // The raw created_at value is turned into display text by TimeUtil.
        holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));
        holder.text_zan_num.setText(item.praise_counts);

        // Only an is_praise of "2" shows the plain praise icon; every other value shows the
        // selected icon.
        if (item.is_praise.equals("2")) {
            holder.image_zan.setImageResource(R.mipmap.comment_zan);
        } else {
            holder.image_zan.setImageResource(R.mipmap.comment_zan_sel);
        }

        holder.layout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position handed over is the one this row was bound with; the listener reads
                // the item from its own copy of the list.
                onItemZanClickListener.onItemZanClick(position);
            }
        });

        holder.image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commenter's user id travels in the "userId" extra.
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.user_id); // 评论者用户id
                // The avatar view is shared with the next screen under the transition name
                // "centerAvatar", which the target view must also use for the animation to
                // connect.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image_avatar, "centerAvatar");
                mContext.startActivity(intent, activityOptions.toBundle());
            }
        });

        // 按主题切换
        if (SPHelper.getThemeTag() == 0) {
            holder.text_date.setTextColor(0xff777777);
        } else if (SPHelper.getThemeTag() == 1) {
            holder.text_date.setTextColor(0xffBDAB96);
        }
    }

    /**
     * Rebinding all rows makes each bind read the current theme tag again.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // All comments use one type and the comment_story_more_item layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image_avatar;
        public TextView text_comment_name, text_comment_content, text_date, text_zan_num, text_author_reply_content;
        public ImageView image_zan;
        public LinearLayout layout_author_reply, layout_zan;

        public ViewHolder(View itemView) {
            super(itemView);

            image_avatar = (ImageView) itemView.findViewById(R.id.image_avatar);
            text_comment_name = (TextView) itemView.findViewById(R.id.text_comment_name);
            text_comment_content = (TextView) itemView.findViewById(R.id.text_comment_content);
            text_date = (TextView) itemView.findViewById(R.id.text_date);
            image_zan = (ImageView) itemView.findViewById(R.id.image_zan);
            text_zan_num = (TextView) itemView.findViewById(R.id.text_zan_num);
            layout_author_reply = (LinearLayout) itemView.findViewById(R.id.layout_author_reply);
            text_author_reply_content = (TextView) itemView.findViewById(R.id.text_author_reply_content);
            layout_zan = (LinearLayout) itemView.findViewById(R.id.layout_zan);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * This listener must be set before a praise area is tapped.
     */
    public void setOnItemZanClickListener(OnItemZanClickListener onItemZanClickListener) {
        this.onItemZanClickListener = onItemZanClickListener;
    }

}
