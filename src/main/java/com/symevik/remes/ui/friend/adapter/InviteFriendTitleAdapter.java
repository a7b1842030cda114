/*
 * Shows friends grouped under titles: each row holds a title and an inner RecyclerView backed by
 * an InviteFriendAdapter over that group's friendList. A tap inside a group becomes a pair, the
 * group's position and the friend's position within it. That pair goes to the
 * OnTitleItemClickListener, which must be set before any tap.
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
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;

import java.util.List;

public class InviteFriendTitleAdapter extends RecyclerView.Adapter<InviteFriendTitleAdapter.ViewHolder> {
    private List<FriendBean.FriendTitleBean> itemList;
    private Context mContext;
    private OnTitleItemClickListener onTitleItemClickListener;

    public InviteFriendTitleAdapter(Context mContext, List<FriendBean.FriendTitleBean> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public InviteFriendTitleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InviteFriendTitleAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InviteFriendTitleAdapter.ViewHolder holder, final int parent_position) {

        // parent_position is final so the inner click callback below can capture it.
        final FriendBean.FriendTitleBean friendBean = itemList.get(parent_position);

        holder.text_title.setText(friendBean.title);

        //设置属性，如果子项的宽高不会改变，提升RecyclerView的性能
        holder.recycler_friend.setHasFixedSize(true);
        //设置为垂直布局，这也是默认的
        holder.recycler_friend.setLayoutManager(new LinearLayoutManager(mContext));
        //设置不滑动
        holder.recycler_friend.setNestedScrollingEnabled(false);

        //该分组下的好友列表
        InviteFriendAdapter inviteAdapter = new InviteFriendAdapter(mContext, friendBean.friendList);
        // A new inner adapter and layout manager are made on every bind, so the inner list always
        // shows the friendList of the group now bound to this holder.
        inviteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int item_position) {
                // parent_position is fixed at bind time, so a friend tap reports the group index
                // it was bound with plus the inner adapter's own position.
                onTitleItemClickListener.onItemClick(parent_position, item_position);
            }
        });

        // setAdapter replaces any inner adapter left from the group this recycled holder showed
        // before.
        holder.recycler_friend.setAdapter(inviteAdapter);

    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener onTitleItemClickListener) {
        this.onTitleItemClickListener = onTitleItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        viewType = super.getItemViewType(position);
        return viewType;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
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
        public void onClick(View v) {
        }
    }
}
