/*
 * Shows the members of a group as rows with an avatar, a name and a relation label, and lets the
 * host react to adding a friend and to long presses. Each bind loads the avatar, wires it to open
 * the personal center screen with a shared-element transition, and then styles the label from the
 * entry's relation_type string. Only relation "2" turns the label into a clickable add button that
 * reports the row position to the add-friend listener. Every row except the one labelled as the
 * user ("0") also gets a long press that reports to the long-click listener. Both listeners are
 * set after construction and must be set before the matching gesture happens.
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
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnAddFriendClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupPeopleListAdapter extends RecyclerView.Adapter<GroupPeopleListAdapter.ViewHolder> {

    private List<FriendBean.FriendData> itemList;

    private Context mContext;

    public GroupPeopleListAdapter(Context context, List<FriendBean.FriendData> list) {
        super();
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FriendBean.FriendData item = itemList.get(position);

        ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(item.name);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires mContext to be an Activity, and the transition name pairs this
                // avatar with the view of the same name on the opened screen.
                Intent intent = new Intent(mContext, PersonalCenterActivity.class);
                intent.putExtra("userId", item.id);
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                        .makeSceneTransitionAnimation((Activity) mContext,
                                holder.image, "centerAvatar");
                mContext.startActivity(intent, transitionActivityOptions.toBundle());
            }
        });
        // relation_type must not be null because equals is called on it, and the comparison is
        // exact, so a value such as "01" matches none of "0", "1" or "2" and falls through to the
        // final branch.
        if (item.relation_type.equals("0")) {
            // The label reads "me" and has no background, and this branch attaches no long-press
            // listener to the row.
            holder.text_add_friend.setText("我");
            holder.text_add_friend.setTextColor(0xFFFF9500);
            holder.text_add_friend.setBackgroundResource(0);
            // setPadding takes raw pixels rather than dp, so 14 and 2 take up less physical space
            // on denser screens.
            holder.text_add_friend.setPadding(14, 2, 14, 2);
        } else {
            if (item.relation_type.equals("1")) {
                // The already-added label is plain text with no background.
                holder.text_add_friend.setText("已添加");
                holder.text_add_friend.setBackgroundResource(0);
                holder.text_add_friend.setPadding(14, 2, 14, 2);
                // The text color follows the stored theme tag: 0 selects the normal muted color
                // and 1 selects the warm one, while any other tag leaves the color the view
                // already has.
                if (SPHelper.getThemeTag() == 0) {
                    holder.text_add_friend.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
                } else if (SPHelper.getThemeTag() == 1) {
                    holder.text_add_friend.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
                }
            } else if (item.relation_type.equals("2")) {
                // Only this branch gives the label a background drawable and a click handler,
                // which turns it into the add button.
                holder.text_add_friend.setText("添加");
                holder.text_add_friend.setTextColor(0xFFFFFFFF);
                holder.text_add_friend.setBackgroundResource(R.drawable.button_all_round_bg_yellow_2dp);
                holder.text_add_friend.setPadding(14, 2, 14, 2);
                holder.text_add_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position this row was bound at, and
                        // setOnAddFriendClickListener must have been called before the tap.
                        onAddFriendClickListener.onAddFriendClick(position);
                    }
                });
            } else {
                // Any relation other than "0", "1" or "2" is shown as awaiting verification.
                holder.text_add_friend.setText("等待验证");
                if (SPHelper.getThemeTag() == 0) {
                    holder.text_add_friend.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
                } else if (SPHelper.getThemeTag() == 1) {
                    holder.text_add_friend.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
                }
                holder.text_add_friend.setBackgroundResource(0);
                holder.text_add_friend.setPadding(14, 2, 14, 2);
            }

            // Returning true consumes the long press, so no ordinary click is delivered after it.
            holder.layout_group_people.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_name;
        public LinearLayout layout_group_people;
        public TextView text_add_friend;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_add_friend = (TextView) itemView.findViewById(R.id.text_add_friend);
            layout_group_people = (LinearLayout) itemView.findViewById(R.id.layout_group_people);
        }
    }

    private OnAddFriendClickListener onAddFriendClickListener;

    public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
        this.onAddFriendClickListener = onAddFriendClickListener;
    }

    private OnItemLongClickListener onItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
