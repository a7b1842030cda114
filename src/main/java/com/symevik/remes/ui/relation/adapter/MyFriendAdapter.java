/*
 * Adapts a list of FriendBean.FriendData into selectable friend rows, each with an avatar, a name
 * and a selection icon. onBindViewHolder picks the icon from two flags on the item. For rows that
 * can still be picked, it forwards taps by adapter position to the listener given through
 * setOnItemClickListener. MyFriendTitleAdapter creates one of these for each friend group.
 */
package com.symevik.remes.ui.relation.adapter;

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

/**
 * 我的朋友适配器
 *
 */
public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after a
     * notify call.
     */
    private List<FriendBean.FriendData> itemList;
    private Context mContext;
    /**
     * Null until setOnItemClickListener runs; a tap on a selectable row calls it without a null
     * check, so it must be set before rows can be tapped.
     */
    private OnItemClickListener onItemClickListener;

    public MyFriendAdapter(Context context, List<FriendBean.FriendData> dataList) {
        itemList = dataList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_select_item, parent, false));
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final FriendBean.FriendData data = itemList.get(position);
        ImageLoader.getInstance().displayImage(data.avatr,
                holder.image, RemesApp.avatar_options);
        holder.text_name.setText(data.name);

        // isInRelation takes precedence over isSelected: a friend already in the relation always
        // shows the gray unchecked icon, and no click listener is set for it in this bind.
        if (data.isInRelation) {
            holder.image_select.setImageResource(R.mipmap.task_unchecked_gray);
        } else {
            if (data.isSelected) {
                holder.image_select.setImageResource(R.mipmap.task_checked);
            } else {
                holder.image_select.setImageResource(R.mipmap.task_unchecked);

            }

            // The listener captures the position at bind time and passes only that index, so the
            // receiver must index the same list this adapter shows.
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

        // Defers to the base class, so every row uses one default view type and the single layout
        // inflated in onCreateViewHolder.
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Looks up the four row views once per inflated row, so binds do not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_name;
        public LinearLayout layout_friend;
        public ImageView image_select;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            image_select = (ImageView) itemView.findViewById(R.id.image_select);
            layout_friend = (LinearLayout) itemView.findViewById(R.id.layout_friend);
        }
    }

}
