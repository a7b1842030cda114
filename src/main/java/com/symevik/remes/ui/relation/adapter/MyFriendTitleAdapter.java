/*
 * Shows friends in titled groups: each outer row is a FriendBean.FriendTitleBean with a heading
 * and an inner RecyclerView that lists that group's friends through MyFriendAdapter. A tap on a
 * friend reaches the inner adapter's listener, which adds the group's position and passes both
 * indices to the OnTitleItemClickListener set on this adapter. That listener must be set before
 * friends can be tapped, because the inner callback calls it without a null check.
 */
package com.symevik.remes.ui.relation.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;

import java.util.List;

/**
 * 我的朋友分组标题适配器
 *
 */
public class MyFriendTitleAdapter extends RecyclerView.Adapter<MyFriendTitleAdapter.ViewHolder> {
    private List<FriendBean.FriendTitleBean> itemList;
    private Context mContext;
    private OnTitleItemClickListener onTitleItemClickListener;

    public MyFriendTitleAdapter(Context context, List<FriendBean.FriendTitleBean> dataList) {
        itemList = dataList;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_title_item, parent, false));
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int parent_position) {
        final FriendBean.FriendTitleBean titlebean = itemList.get(parent_position);
        holder.text_title.setText(titlebean.title);

        // The inner list scrolls with the outer one rather than on its own. A new vertical
        // LinearLayoutManager is attached on each bind because the holder may be reused for
        // another group.
        holder.recycler_friend.setHasFixedSize(true);
        holder.recycler_friend.setLayoutManager(new LinearLayoutManager(mContext));
        holder.recycler_friend.setNestedScrollingEnabled(false);
        // A new inner adapter is made on every bind over the group's friendList, so a recycled
        // holder never shows an earlier group's friends. The adapter keeps a reference to that
        // list, not a copy.
        MyFriendAdapter adapter = new MyFriendAdapter(mContext, titlebean.friendList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int child_position) {
                // Example: tapping the third friend in the second group reports parent 1 and child
                // 2.
                onTitleItemClickListener.onItemClick(parent_position, child_position);
            }
        });
        holder.recycler_friend.setAdapter(adapter);


    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener titleItemClickListener) {
        onTitleItemClickListener = titleItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public RecyclerView recycler_friend;
        public TextView text_title;

        public ViewHolder(View itemView) {
            super(itemView);
            recycler_friend = (RecyclerView) itemView.findViewById(R.id.recycler_friend);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
