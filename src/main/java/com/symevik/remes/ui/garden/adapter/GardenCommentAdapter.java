/*
 * Binds a post's comment rows to a RecyclerView. Each row shows the avatar, name, content,
 * formatted time and like count, and the like icon is chosen from is_praise. A tap on the like
 * area passes the row position to the listener set through setOnItemZanClickListener. A tap on the
 * avatar opens PersonalCenterActivity for that commenter with a shared-element transition. The
 * date colour is read from SPHelper's theme tag on every bind, so notifyByThemeChanged rebinds all
 * rows to pick up a new theme.
 */
package com.symevik.remes.ui.garden.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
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
import com.symevik.remes.interfaces.OnItemZanClickListener;
import com.symevik.remes.ui.garden.bean.GardenDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GardenCommentAdapter extends RecyclerView.Adapter<GardenCommentAdapter.ViewHolder> {

    /**
     * Only a reference to the caller's list is stored, so the caller changes the list and then
     * notifies the adapter; getItemCount reads its size live.
     */
    private List<GardenDetailBean.GardenCommentData> itemList;
    /**
     * This must be an Activity whenever an avatar can be tapped, because the avatar handler casts
     * it to build the transition.
     */
    private Context mContext;
    private OnItemZanClickListener onItemZanClickListener;

    public GardenCommentAdapter(Context context, List<GardenDetailBean.GardenCommentData> itemList) {
        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public GardenCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_story_more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GardenDetailBean.GardenCommentData itemData = itemList.get(position);
        ImageLoader.getInstance().displayImage(itemData.user_avatr, holder.image_avatar, RemesApp.options);
        holder.text_comment_name.setText(itemData.user_name);
        holder.text_comment_content.setText(itemData.content);
        holder.text_date.setText(TimeUtil.getTimeFormatText(itemData.created_at));
        // A non-empty praises_count is shown. Otherwise praise_counts is passed to setText as it
        // is.
        if (!TextUtils.isEmpty(itemData.praises_count)) {
            holder.text_zan_num.setText(itemData.praises_count);
        } else {
            holder.text_zan_num.setText(itemData.praise_counts);
        }

        // An is_praise of "2" shows the plain icon with a white count. Any other non-empty value
        // shows the selected icon with an orange count. A null or empty value sets only the icon,
        // so the count keeps whatever colour the recycled view last had.
        if (!TextUtils.isEmpty(itemData.is_praise)) {
            if (itemData.is_praise.equals("2")) {
                holder.image_zan.setImageResource(R.mipmap.comment_zan);
                holder.text_zan_num.setTextColor(0xffffffff);
            } else {
                holder.image_zan.setImageResource(R.mipmap.comment_zan_sel);
                holder.text_zan_num.setTextColor(0xffff9500);
            }
        } else {
            holder.image_zan.setImageResource(R.mipmap.comment_zan);
        }
        // The position captured at bind time is reported. A listener must have been set before any
        // like tap.
        holder.layout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点赞
                onItemZanClickListener.onItemZanClick(position);
            }
        });
        holder.image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PersonalCenterActivity.class);
                i.putExtra("userId", itemData.user_id);
                // "centerAvatar" is the transition name that pairs this avatar with the matching
                // view on the opened screen for the shared-element animation.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image_avatar, "centerAvatar");
                mContext.startActivity(i, options.toBundle());
            }
        });
        // Theme tag 0 gives grey dates and tag 1 gives a beige tone. Any other tag leaves the
        // colour the recycled view already had.
        if (SPHelper.getThemeTag() == 0) {
            holder.text_date.setTextColor(0xff777777);
        } else if (SPHelper.getThemeTag() == 1) {
            holder.text_date.setTextColor(0xffbdab96);
        }

    }

    /**
     * Rebinds every row so that each date colour is chosen again from the current theme tag.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use a single layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemZanClickListener(OnItemZanClickListener onItemClickListener) {
        this.onItemZanClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public ImageView image_avatar;
        public TextView text_comment_name;
        public TextView text_comment_content;
        public TextView text_date;
        public ImageView image_zan;
        public TextView text_zan_num;
        public LinearLayout layout_author_reply;
        public TextView text_author_reply_content;
        public LinearLayout layout_zan;

        /**
         * Looks up each row view once when the holder is created, so binding only has to set
         * values.
         */
        public ViewHolder(View view) {
            super(view);
            image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
            text_comment_name = (TextView) view.findViewById(R.id.text_comment_name);
            text_comment_content = (TextView) view.findViewById(R.id.text_comment_content);
            text_date = (TextView) view.findViewById(R.id.text_date);
            image_zan = (ImageView) view.findViewById(R.id.image_zan);
            text_zan_num = (TextView) view.findViewById(R.id.text_zan_num);
            layout_author_reply = (LinearLayout) view.findViewById(R.id.layout_author_reply);
            text_author_reply_content = (TextView) view.findViewById(R.id.text_author_reply_content);
            layout_zan = (LinearLayout) view.findViewById(R.id.layout_zan);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
