/*
 * Renders each reply as a full row with avatar, name, content, relative time, praise count and a
 * praise icon whose selected state follows the item's flag. Tapping the avatar opens the personal
 * center for that user with a shared-element transition on the avatar. Taps on the praise area and
 * the option area forward the bound position to the listener passed to
 * setOnGroupCommentClickListener, so that setter has to be called before rows can be tapped.
 * mContext is cast to Activity for the transition, so the adapter needs an Activity context.
 */
package com.symevik.remes.ui.friend.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnGroupCommentClickListener;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupCommentReplyAdapter2 extends RecyclerView.Adapter<GroupCommentReplyAdapter2.ViewHolder> {

    private List<GalaxyDetailBean.ReplyData> itemList;
    private Context mContext;
    /**
     * Receives praise and option clicks. It stays null until setOnGroupCommentClickListener is
     * called.
     */
    private OnGroupCommentClickListener onGroupCommentClickListener;

    public GroupCommentReplyAdapter2(Context mContext, List<GalaxyDetailBean.ReplyData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_group_reply_item2, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image_avatar;
        public TextView text_comment_name;
        public TextView text_comment_content;
        public TextView text_group_comment_good_number;
        public ImageView image_group_comment_good;
        public RelativeLayout layout_option_click;
        public LinearLayout layout_zan_click;
        public TextView text_comment_time;

        public ViewHolder(View view) {
            super(view);
            image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
            text_comment_name = (TextView) view.findViewById(R.id.text_comment_name);
            text_comment_content = (TextView) view.findViewById(R.id.text_comment_content);
            text_group_comment_good_number = (TextView) view.findViewById(R.id.text_group_comment_good_number);
            image_group_comment_good = (ImageView) view.findViewById(R.id.image_group_comment_good);
            layout_option_click = (RelativeLayout) view.findViewById(R.id.layout_option_click);
            layout_zan_click = (LinearLayout) view.findViewById(R.id.layout_zan_click);
            text_comment_time = (TextView) view.findViewById(R.id.text_comment_time);

            // Row-level taps reach the onClick below, which takes no action. All click behavior
            // comes from the three listeners attached in onBindViewHolder.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final GalaxyDetailBean.ReplyData item = itemList.get(position);

        ImageLoader.getInstance().displayImage(item.user_avatr, holder.image_avatar, RemesApp.avatar_options);

        holder.text_comment_name.setText(item.user_name);
        holder.text_comment_content.setText(item.content);
        // TimeUtil turns created_at into display text, and the format is decided there.
        holder.text_comment_time.setText(TimeUtil.getTimeFormatText(item.created_at));
        holder.text_group_comment_good_number.setText(item.praise_count);

        // Only the exact string "1" shows the selected icon, and any other value shows the plain
        // one. Both branches set an image, so a recycled row never keeps the previous item's
        // praise state.
        if (item.is_praise.equals("1")) {
            holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_sel);
        } else {
            holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon);
        }

        // 跳转到个人中心
        holder.image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.user_id);
                // The shared-element name "centerAvatar" has to match the transition name of the
                // avatar on the target screen for the two views to be paired. The cast requires
                // mContext to be an Activity.
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
                        holder.image_avatar,
                        "centerAvatar");

                mContext.startActivity(intent, activityOptions.toBundle());
            }
        });

        // 点赞
        holder.layout_zan_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound, not the holder's current
                // adapter position. After insertions or removals without a rebind, the listener
                // receives the index the row had at its last bind.
                onGroupCommentClickListener.onZanClick(position);
            }
        });

        holder.layout_option_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same captured bind-time position as the praise click, this time to the
                // option callback.
                onGroupCommentClickListener.onOptionClick(position);
            }
        });

    }

    public void setOnGroupCommentClickListener(OnGroupCommentClickListener onGroupCommentClickListener) {
        this.onGroupCommentClickListener = onGroupCommentClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
