/*
 * Shows friend groups, each as a title plus a nested vertical list driven by
 * InviteFamilyFriendAdapter over that group's friendList. A tap in a nested list is turned into a
 * pair of group position and friend position and passed to OnTitleItemClickListener. The caller
 * can then reach the bean as itemList.get(group).friendList.get(friend). Each bind builds a fresh
 * inner adapter and layout manager.
 */
package com.symevik.remes.ui.galaxy.adapter;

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
 * 邀请直系亲友好友分组列表适配器
 */
public class InviteFamilyFriendTitleAdapter extends RecyclerView.Adapter<InviteFamilyFriendTitleAdapter.ViewHolder> {

    private List<FriendBean.FriendTitleBean> itemList;
    private Context mContext;

    public InviteFamilyFriendTitleAdapter(Context mContext, List<FriendBean.FriendTitleBean> itemList){
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.friend_title_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int parent_position){
        final FriendBean.FriendTitleBean bean = itemList.get(parent_position);

        holder.text_title.setText(bean.title);
        // The inner list is set up on every bind because holders are recycled across groups.
        // setHasFixedSize tells it that adapter changes do not change its own size, and turning
        // off nested scrolling leaves scrolling to the outer list.
        holder.recycler_friend.setHasFixedSize(true);
        holder.recycler_friend.setLayoutManager(new LinearLayoutManager(mContext));
        holder.recycler_friend.setNestedScrollingEnabled(false);
        // A new inner adapter on each bind means refreshing this adapter rebuilds the inner rows
        // from the current beans, for example after isSelected is toggled.
        InviteFamilyFriendAdapter adapter = new InviteFamilyFriendAdapter(
                mContext, bean.friendList);
        adapter.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(int position){
                // parent_position is the group position captured at bind. For example, the first
                // friend in the third group arrives as onItemClick(2, 0).
                onTitleItemClickListener.onItemClick(parent_position, position);
            }
        });
        holder.recycler_friend.setAdapter(adapter);
    }

    /**
     * It is read only when an inner row is tapped, so it can be set after binding as long as that
     * is before the first tap.
     */
    private OnTitleItemClickListener onTitleItemClickListener;
    public void setOnTitleItemClickListener(OnTitleItemClickListener onTitleItemClickListener){
        this.onTitleItemClickListener = onTitleItemClickListener;
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{
        public RecyclerView recycler_friend;
        public TextView text_title;

        public ViewHolder(View itemView){
            super(itemView);
            recycler_friend = (RecyclerView) itemView.findViewById(R.id.recycler_friend);
            text_title = (TextView) itemView.findViewById(R.id.text_title);
        }

        @Override
        public void onClick(View view){

        }
    }
}
