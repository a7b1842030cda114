/*
 * Binds comments on a detail screen: avatar, name, relative time, text, like and reply counts, and
 * a nested list of replies drawn by GroupCommentReplyAdapter. Taps on the like area, the comment
 * header and the options area are passed by position to the listener set through
 * setOnGroupCommentClickListener, which must be set before any of them is tapped. A tap on the
 * avatar opens PersonalCenterActivity directly. notifyByThemeChanged rebinds every row so theme
 * backgrounds are reapplied.
 */
package com.symevik.remes.ui.friend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnGroupCommentClickListener;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupCommentAdapter extends RecyclerView.Adapter<GroupCommentAdapter.ViewHolder>{

    private List<GalaxyDetailBean.CommentData> itemList;

    private Context mContext;

    private OnGroupCommentClickListener onGroupCommentClickListener;

    public GroupCommentAdapter(Context context, List<GalaxyDetailBean.CommentData> list){
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final GalaxyDetailBean.CommentData item = itemList.get(position);

        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image_avatar , RemesApp.avatar_options);

        holder.text_comment_name.setText(item.user_name);

        holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));

        holder.text_comment_content.setText(item.content);

        holder.image_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The commenter's user_id travels in the "userId" extra. The cast needs mContext
                // to be an Activity, and the opened screen's avatar must carry the transition name
                // "centerAvatar" for the shared-element animation to run.
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.user_id);

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image_avatar, "centerAvatar");

                mContext.startActivity(intent, options.toBundle());
            }
        });

        holder.layout_zan_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like, reply and option callbacks all report the index captured when the row was
                // bound, not the row's current adapter position.
                onGroupCommentClickListener.onZanClick(position);
            }
        });

        holder.layout_comment_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGroupCommentClickListener.onReplyClick(position);
            }
        });

        holder.layout_option_click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onGroupCommentClickListener.onOptionClick(position);
            }
        });

        holder.text_group_comment_number.setText(item.commet_reply_count);

        holder.text_group_comment_good_number.setText(item.praise_count);

        // Only the exact string "1" counts as liked; any other value shows the plain icon, and a
        // null is_praise throws NullPointerException.
        if(item.is_praise.equals("1")){
            holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_sel);
        }else{
            holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon);
        }

        List<GalaxyDetailBean.ReplyData> commet_reply = item.commet_reply;

        // A new GroupCommentReplyAdapter is made on every bind, so a recycled row never shows the
        // previous comment's replies. Nested scrolling is off so the outer list handles the
        // gesture.
        holder.recycler_reply.setHasFixedSize(true);

        // 使用 LinearLayoutManager
        holder.recycler_reply.setLayoutManager(new LinearLayoutManager(mContext));
        holder.recycler_reply.setNestedScrollingEnabled(false);

        GroupCommentReplyAdapter adapter = new GroupCommentReplyAdapter(mContext, commet_reply);

        holder.recycler_reply.setAdapter(adapter);

        // An empty reply list hides the box entirely. commet_reply must not be null, since its
        // size is read here.
        if(commet_reply.size() == 0){
            //回复列表
            holder.recycler_reply.setVisibility(View.GONE);
        }else{
            holder.recycler_reply.setVisibility(View.VISIBLE);
        }

        // Unlike GroupAddStarAdapter, any theme tag other than 0 gets the dark background here.
        // Both branches add the same 8dp bottom padding.
        if(SPHelper.getThemeTag() == 0){//white
            holder.recycler_reply.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
            holder.recycler_reply.setPadding(0,0,0, DensityUtil.dip2px(mContext, 8));
        }else{
            holder.recycler_reply.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
            holder.recycler_reply.setPadding(0,0,0, DensityUtil.dip2px(mContext, 8));
        }
    }

    public void setOnGroupCommentClickListener(OnGroupCommentClickListener listener){
        this.onGroupCommentClickListener = listener;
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

        public LinearLayout layout_comment_top;

        public ImageView image_avatar;

        public TextView text_comment_name;

        public TextView text_comment_content;

        public TextView text_date;

        public ImageView image_group_comment_good;

        public TextView text_group_comment_good_number;

        public TextView text_group_comment_number;

        public RecyclerView recycler_reply;

        private LinearLayout layout_reply_click;

        private LinearLayout layout_zan_click;

        private RelativeLayout layout_option_click;

        public ViewHolder(View view) {
            super(view);
            layout_comment_top = (LinearLayout)view.findViewById(R.id.layout_comment_top);
            image_avatar = (ImageView)view.findViewById(R.id.image_avatar);
            text_comment_name = (TextView)view.findViewById(R.id.text_comment_name);
            text_comment_content = (TextView)view.findViewById(R.id.text_comment_content);
            text_date = (TextView)view.findViewById(R.id.text_date);
            image_group_comment_good = (ImageView)view.findViewById(R.id.image_group_comment_good);
            text_group_comment_good_number = (TextView)view.findViewById(R.id.text_group_comment_good_number);
            text_group_comment_number = (TextView)view.findViewById(R.id.text_group_comment_number);
            recycler_reply = (RecyclerView)view.findViewById(R.id.recycler_reply);

            layout_zan_click = (LinearLayout)view.findViewById(R.id.layout_zan_click);
            layout_reply_click = (LinearLayout)view.findViewById(R.id.layout_reply_click);
            layout_option_click = (RelativeLayout)view.findViewById(R.id.layout_option_click);

            // The whole row is registered with the empty onClick, so taps outside the wired areas
            // do nothing.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public void notifyByThemeChanged() {
        // Rebinding every row reapplies the theme-dependent reply background.
        this.notifyDataSetChanged();
    }
}
