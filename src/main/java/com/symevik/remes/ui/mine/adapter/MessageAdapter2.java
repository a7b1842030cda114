/*
 * Shows messages in a RecyclerView with the same row layout as MessageAdapter, but fills each row
 * from the sender fields of MessageData and lets the avatar open the sender's profile. On every
 * bind the avatar gets a new click listener that captures that row's data. Tapping it starts
 * PersonalCenterActivity with the sender's id as "userId" and a shared-element transition on the
 * avatar. The rest of the row reports taps and long taps by adapter position through the listeners
 * from the setters. Row backgrounds follow the saved theme tag and are refreshed by
 * notifyByThemeChanged.
 */
package com.symevik.remes.ui.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.mine.bean.MessageListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageAdapter2 extends RecyclerView.Adapter<MessageAdapter2.ViewHolder> {

    //OnItemClickListener、OnItemLongClickListener是自定义的接口，以供使用
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Backing list shared with the caller rather than copied; changes need a notify call to show.
     */
    private List<MessageListBean.MessageData> itemList;
    /**
     * Used to start the profile screen and, cast to Activity, to build the transition; it must be
     * an Activity, or the avatar tap throws ClassCastException.
     */
    private Context mContext;


    public MessageAdapter2(Context context, List<MessageListBean.MessageData> list) {
        this.itemList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final MessageListBean.MessageData obj = itemList.get(position);

        ImageLoader.getInstance().displayImage(obj.from_user_avatr, viewHolder.image_avatar, RemesApp.options);
        viewHolder.text_title.setText(obj.from_user_name);
        viewHolder.text_date.setText(TimeUtil.getTimeFormatText(obj.created_at));
        viewHolder.text_content.setText(obj.content);

        // Set on each bind so a recycled holder's avatar always points at the current row's
        // sender; the avatar handles its own click, so tapping it does not also fire the row's
        // onClick.
        viewHolder.image_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", obj.from_user_id);
                // Shared-element transitions pair views by transition name, so the target screen's
                // avatar needs the same "centerAvatar" name for the animation to link them.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, (View) viewHolder.image_avatar, "centerAvatar");
                mContext.startActivity(intent, compat.toBundle());
            }
        });

        //0:白天 1:黑夜
        if (SPHelper.getThemeTag() == 0) {
            viewHolder.layout_message.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
        } else if (SPHelper.getThemeTag() == 1) {
            viewHolder.layout_message.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The base class returns 0 for every position, so all rows use the single message_item
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void notifyByThemeChanged() {
        // Rebinding every row reapplies the theme background.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public FrameLayout layout_message;

        public ImageView image_avatar;
        public View view_red_circle;
        public TextView text_title;
        public TextView text_date;
        public TextView text_content;

        public ViewHolder(View view_) {
            super(view_);

            layout_message = (FrameLayout) view_.findViewById(R.id.layout_message);

            image_avatar = (ImageView) view_.findViewById(R.id.image_avatar);
            text_title = (TextView) view_.findViewById(R.id.text_title);
            text_date = (TextView) view_.findViewById(R.id.text_date);
            text_content = (TextView) view_.findViewById(R.id.text_content);
            view_red_circle = (View) view_.findViewById(R.id.view_red_circle);

            view_.setOnClickListener(this);
            // Row-level gestures cover everything except the avatar, which has its own listener
            // set in onBindViewHolder.
            view_.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be NO_POSITION (-1) during a pending removal; a listener must be
            // set before the first tap.
            onItemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            onItemLongClickListener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }

}
