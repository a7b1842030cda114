/*
 * Shows friends grouped under titled sections. Each outer row binds one FriendTitleBean, writes
 * its title, and fills a nested vertical RecyclerView with a new GroupPeopleListAdapter over that
 * section's friendList. Add-friend clicks and long presses from the inner adapter are passed on to
 * the two listeners held here, with the section index put before the inner row index, so callers
 * receive (section, row) pairs. Both listeners must be set before any inner row is tapped or
 * long-pressed, because the handlers call them directly.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnAddFriendClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.interfaces.OnTitleAddFriendClickListener;
import com.symevik.remes.interfaces.OnTitleItemLongClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;

import java.util.List;

public class PeopleAllAdapter extends RecyclerView.Adapter<PeopleAllAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference rather than copied, so the caller's later edits to the list appear after a
     * notify call.
     */
    private List<FriendBean.FriendTitleBean> itemList;
    private OnTitleAddFriendClickListener onTitleAddFriendClickListener;
    private OnTitleItemLongClickListener onTitleItemLongClickListener;

    public PeopleAllAdapter(Context context, List<FriendBean.FriendTitleBean> list) {
        itemList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int parent_position) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_title_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int parent_position) {
        FriendBean.FriendTitleBean bean = itemList.get(parent_position);
        holder.text_title.setText(bean.title);
        // A new inner adapter and layout manager are built on every bind, so a recycled outer
        // holder never keeps the previous section's inner adapter.
        holder.recycler_friend.setHasFixedSize(true);
        holder.recycler_friend.setLayoutManager(new LinearLayoutManager(mContext));
        // Turning nested scrolling off lets the outer list do the scrolling instead of the inner
        // list scrolling on its own.
        holder.recycler_friend.setNestedScrollingEnabled(false);
        GroupPeopleListAdapter adapter = new GroupPeopleListAdapter(mContext, bean.friendList);
        adapter.setOnAddFriendClickListener(new OnAddFriendClickListener() {
            @Override
            public void onAddFriendClick(int position) {
                // parent_position is captured when the row is bound. For example, tapping add on
                // the third friend of the second section calls onTitleAddFriendClick(1, 2).
                onTitleAddFriendClickListener.onTitleAddFriendClick(parent_position, position);
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                // Uses the same (section, row) order as the add relay, so long-pressing the first
                // friend of the first section reports (0, 0).
                onTitleItemLongClickListener.onItemLongClick(parent_position, position);
            }
        });
        holder.recycler_friend.setAdapter(adapter);
    }

    /**
     * Rebinds every outer row, which also rebuilds every inner adapter and so redraws all friend
     * rows.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView text_title;
        public RecyclerView recycler_friend;

        public ViewHolder(View itemView) {
            super(itemView);
            recycler_friend = (RecyclerView) itemView.findViewById(R.id.recycler_friend);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
        }

        @Override
        public void onClick(View view) {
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

    public void setOnTitleAddFriendClickListener(OnTitleAddFriendClickListener onTitleAddFriendClickListener) {
        this.onTitleAddFriendClickListener = onTitleAddFriendClickListener;
    }

    public void setOnTitleItemLongClickListener(OnTitleItemLongClickListener onTitleItemLongClickListener) {
        this.onTitleItemLongClickListener = onTitleItemLongClickListener;
    }
}
