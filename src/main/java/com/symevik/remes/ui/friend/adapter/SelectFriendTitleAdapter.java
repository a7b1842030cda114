/*
 * Shows friends grouped under titled sections for selection. Each outer row writes a
 * FriendTitleBean's title and holds a nested list driven by a new SelectFriendAdapter over that
 * section's friendList. Row clicks in an inner list are passed on to OnTitleItemClickListener as
 * (section index, row index). Because inner adapters are rebuilt on each bind, notifying this
 * adapter is enough to redraw the selection marks after the caller changes isSelected flags.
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

public class SelectFriendTitleAdapter extends RecyclerView.Adapter<SelectFriendTitleAdapter.ViewHolder> {
    private Context mContext;
    private List<FriendBean.FriendTitleBean> itemList;
    private OnTitleItemClickListener onTitleItemClickListener;

    public SelectFriendTitleAdapter(Context context, List<FriendBean.FriendTitleBean> list) {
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
        // This tells the RecyclerView that changes to its contents do not change its own size.
        holder.recycler_friend.setHasFixedSize(true);
        holder.recycler_friend.setLayoutManager(new LinearLayoutManager(mContext));
        holder.recycler_friend.setNestedScrollingEnabled(false);
        // Built on every bind, so the inner adapter always reads the friendList of the section now
        // at parent_position rather than one from an earlier binding.
        final SelectFriendAdapter adapter = new SelectFriendAdapter(mContext, bean.friendList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // parent_position is fixed at bind time, while position comes from the inner
                // adapter's click-time getAdapterPosition. For example, the first friend of the
                // fourth section gives onItemClick(3, 0).
                onTitleItemClickListener.onItemClick(parent_position, position);
            }
        });
        holder.recycler_friend.setAdapter(adapter);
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

    /**
     * Must be set before any inner row is clicked, because the relay calls this listener directly.
     */
    public void setOnTitleItemClickListener(OnTitleItemClickListener onTitleItemClickListener) {
        this.onTitleItemClickListener = onTitleItemClickListener;
    }
}
