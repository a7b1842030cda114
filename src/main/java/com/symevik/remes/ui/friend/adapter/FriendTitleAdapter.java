/*
 * Shows friends grouped into titled sections: each outer row binds a section title and builds a
 * nested vertical list of that section's friends with a fresh FriendAdapter. A delete tap inside
 * an inner list becomes a pair of section index and row index. That pair goes to the listener
 * given through setOnTitleItemDeleteClickListener, which must be set before any delete tap arrives
 * or the forwarding call throws NullPointerException.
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
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.interfaces.OnTitleItemDeleteClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;

import java.util.List;

public class FriendTitleAdapter extends RecyclerView.Adapter<FriendTitleAdapter.ViewHolder>{

    private List<FriendBean.FriendTitleBean> itemList;

    private Context mContext;

    private OnTitleItemDeleteClickListener onTitleItemDeleteClickListener;

    public FriendTitleAdapter(Context context, List<FriendBean.FriendTitleBean> list){
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public FriendTitleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendTitleAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FriendTitleAdapter.ViewHolder holder, final int position) {

        final FriendBean.FriendTitleBean item = itemList.get(position);

        holder.text_title.setText(item.title);

        final List<FriendBean.FriendData> friendList = item.friendList;

        // A new layout manager and FriendAdapter are made on every bind, so a recycled holder
        // never keeps the previous section's friends. setHasFixedSize only tells RecyclerView that
        // content changes do not alter its own size.
        holder.recycler_friend.setHasFixedSize(true);

        // 使用 LinearLayoutManager
        holder.recycler_friend.setLayoutManager(new LinearLayoutManager(mContext));
        // Turned off so the inner list does not scroll on its own and the outer list takes the
        // whole gesture.
        holder.recycler_friend.setNestedScrollingEnabled(false);

        FriendAdapter adapter = new FriendAdapter(mContext, friendList);

        adapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {

            @Override
            public void onItemDeleteClick(int fposition) {
                // position is the section index captured when this row was bound, and fposition is
                // the friend row inside it; a delete on the third friend of the second section
                // reports (1, 2).
                onTitleItemDeleteClickListener.onTitleItemDeleteClick(position, fposition);
            }
        });

        holder.recycler_friend.setAdapter(adapter);
    }

    public void setOnTitleItemDeleteClickListener(OnTitleItemDeleteClickListener listener){
        this.onTitleItemDeleteClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RecyclerView recycler_friend;

        public TextView text_title;

        public ViewHolder(View view) {
            super(view);
            recycler_friend = (RecyclerView)view.findViewById(R.id.recycler_friend);

            text_title = (TextView)view.findViewById(R.id.text_title);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
