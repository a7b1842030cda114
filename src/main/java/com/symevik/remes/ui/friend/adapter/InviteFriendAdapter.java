/*
 * Lists the friends of one group as rows with an avatar, a name and a check icon. Friends flagged
 * isHasInGroup show a gray box and get no tap handler in that bind. Other friends show a checked
 * or unchecked box from isSelected, and taps on them are reported by position to the item
 * listener. The adapter never changes isSelected itself, so the icon reflects the flag only as of
 * the last bind.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InviteFriendAdapter extends RecyclerView.Adapter<InviteFriendAdapter.ViewHolder> {
    private List<FriendBean.FriendData> itemList;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public InviteFriendAdapter(Context mContext, List<FriendBean.FriendData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public InviteFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteFriendAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InviteFriendAdapter.ViewHolder holder, final int position) {

        final FriendBean.FriendData friendData = itemList.get(position);

        //显示图像
        ImageLoader.getInstance().displayImage(friendData.avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(friendData.name);

        // Friends already in the group take the gray icon and skip the listener setup in the other
        // branch.
        if (friendData.isHasInGroup) {
            holder.image_select.setImageResource(R.mipmap.task_unchecked_gray);
        } else {
            // The icon is chosen in both directions so a recycled holder does not keep another
            // friend's check state.
            if (friendData.isSelected) {
                holder.image_select.setImageResource(R.mipmap.task_checked);
            } else {
                holder.image_select.setImageResource(R.mipmap.task_unchecked);
            }

            // The tap area is layout_friend rather than the whole row; the handler passes the
            // bind-time position and needs setOnItemClickListener first.
            holder.layout_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }


    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        viewType = super.getItemViewType(position);
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed in, which is held by reference, not copied.
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView text_name;
        public LinearLayout layout_friend;
        public ImageView image_select;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_friend = (LinearLayout) itemView.findViewById(R.id.layout_friend);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            image_select = (ImageView) itemView.findViewById(R.id.image_select);
        }

        /**
         * The holder is never registered as a click listener, so this method is not reached; taps
         * go through layout_friend instead.
         */
        @Override
        public void onClick(View v) {
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
