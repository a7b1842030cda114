/*
 * Lists memorial comments from GalaxyCommentListBean.GalaxyCommentData. Each row shows the avatar,
 * name, content, formatted time, like count and a like icon chosen by is_praise. A tap on the like
 * area sends the bound position to the OnItemZanClickListener; the adapter never changes the item,
 * so new is_praise or praise_counts values appear only after a rebind. The avatar opens
 * PersonalCenterActivity with a shared-element transition, which requires an Activity context. The
 * date color follows the SPHelper theme tag on each bind, and notifyByThemeChanged rebinds every
 * row to apply a new theme.
 */
package com.symevik.remes.ui.galaxy.adapter;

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
import com.symevik.remes.ui.galaxy.bean.GalaxyCommentListBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalaxyMoreCommentAdapter extends RecyclerView.Adapter<GalaxyMoreCommentAdapter.ViewHolder> {

    private List<GalaxyCommentListBean.GalaxyCommentData> itemList;
    private Context mContext;
    /**
     * Set through setOnItemZanClickListener and called from the like area's click handler.
     */
    private OnItemZanClickListener onItemZanClickListener;

    public GalaxyMoreCommentAdapter(Context context, List<GalaxyCommentListBean.GalaxyCommentData> list) {
        this.itemList = list;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_story_more_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GalaxyCommentListBean.GalaxyCommentData item = itemList.get(position);
        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image_avatar, RemesApp.options);
        holder.text_comment_name.setText(item.user_name);
        holder.text_comment_content.setText(item.content);
        // TimeUtil.getTimeFormatText turns the raw created_at into display text, unlike the plain
        // created_at shown by CommentAdapter.
        holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));
        holder.text_zan_num.setText(item.praise_counts);
        // is_praise is compared as a string: "2" selects the comment_zan icon and any other value
        // selects comment_zan_sel.
        if(item.is_praise.equals("2")) {
            holder.image_zan.setImageResource(R.mipmap.comment_zan);
        }else{
            holder.image_zan.setImageResource(R.mipmap.comment_zan_sel);
        }

        // Reports the position this row was bound with; when the row is rebound, a new listener
        // with the new position replaces this one.
        holder.layout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemZanClickListener.onItemZanClick(position);
            }
        });

        // Replaced on each bind so the profile opened matches the item in the recycled holder.
        holder.image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId",item.user_id);

                // The cast needs an Activity context, and "centerAvatar" has to match the
                // transition name of the avatar on the profile screen.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation((Activity) mContext,holder.image_avatar,"centerAvatar");
                mContext.startActivity(intent,options.toBundle());
            }
        });

        // Theme tags 0 and 1 each set their own opaque date color; the other text colors are left
        // to the layout.
        if (SPHelper.getThemeTag() == 0) {
            holder.text_date.setTextColor(0xff777777);
        }else if(SPHelper.getThemeTag() == 1){
            holder.text_date.setTextColor(0xffbdab96);
        }
    }

    /**
     * Rebinds every row so the theme-dependent date color is read again from SPHelper.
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

    public void setOnItemZanClickListener(OnItemZanClickListener onItemZanClickListener) {
        this.onItemZanClickListener = onItemZanClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image_avatar;
        public TextView text_comment_name;
        public TextView text_comment_content;
        public TextView text_date;
        public ImageView image_zan;
        public TextView text_zan_num;
        public LinearLayout layout_author_reply;
        public TextView text_author_reply_content;
        public LinearLayout layout_zan;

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
        public void onClick(View v) {

        }

    }

}
