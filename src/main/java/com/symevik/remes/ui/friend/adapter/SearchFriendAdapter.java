/*
 * Lists user search results, each showing an avatar loaded through Universal Image Loader, a name,
 * and a status label. The label's text, colour, background and click behaviour depend on the
 * result. On every bind the label's click handler is first cleared, and only an addable result
 * gets a new one, which passes its position to the OnAddFriendClickListener set through
 * setOnAddFriendClickListener. The current user's own entry is found by comparing its mobile
 * number with the username read from SPHelper.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnAddFriendClickListener;
import com.symevik.remes.ui.friend.bean.SearchFriendBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchFriendAdapter extends RecyclerView.Adapter<SearchFriendAdapter.ViewHolder> {
    private Context mContext;
    private List<SearchFriendBean.SearchFriendData> itemList;
    private OnAddFriendClickListener onAddFriendClickListener;

    public SearchFriendAdapter(Context context, List<SearchFriendBean.SearchFriendData> list) {
        itemList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_search_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // equals is called on user_mobile and relation_type, so both must be non-null for every
        // item in the list.
        SearchFriendBean.SearchFriendData data = itemList.get(position);
        ImageLoader.getInstance().displayImage(data.user_avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(data.user_name);
        // Holders are recycled, so clearing the handler here matters. Without it, a holder last
        // bound to an addable user would stay clickable after being rebound to an added or pending
        // user.
        holder.text_add_friend.setOnClickListener(null);
        // relation_type: "1" already added, "2" can be added, otherwise awaiting verification
        if(data.user_mobile.equals(SPHelper.getUsername())) {
            // The self check comes first, so the current user's row shows this label whatever its
            // relation_type is.
            holder.text_add_friend.setText("我");
            holder.text_add_friend.setTextColor(0xffff9500);
            // A resource id of 0 removes any background left over from an earlier addable binding
            // of this holder.
            holder.text_add_friend.setBackgroundResource(0);
            // Padding is set in pixels after the background in every branch, because changing the
            // background can replace the view's padding with the drawable's own.
            holder.text_add_friend.setPadding(14, 2, 14, 2);
        }else if(data.relation_type.equals("1")){
            holder.text_add_friend.setText("已添加");
            holder.text_add_friend.setTextColor(0xffb1b1b1);
            holder.text_add_friend.setBackgroundResource(0);
            holder.text_add_friend.setPadding(14, 2, 14, 2);
        }else if(data.relation_type.equals("2")){
            holder.text_add_friend.setText("添加");
            holder.text_add_friend.setTextColor(0xffffffff);
            // Only this branch sets a drawable background, which is why every other branch must
            // clear it with 0.
            holder.text_add_friend.setBackgroundResource(R.drawable.button_all_round_bg_yellow_2dp);
            holder.text_add_friend.setPadding(14, 2, 14, 2);
            holder.text_add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the index captured at bind time and is passed to the listener
                    // unchanged.
                    onAddFriendClickListener.onAddFriendClick(position);
                }
            });
        }else{
            holder.text_add_friend.setText("等待验证");
            holder.text_add_friend.setTextColor(0xffb1b1b1);
            holder.text_add_friend.setBackgroundResource(0);
            holder.text_add_friend.setPadding(14, 2, 14, 2);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_name;
        public TextView text_add_friend;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_add_friend = (TextView) itemView.findViewById(R.id.text_add_friend);
        }
    }

    public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
        this.onAddFriendClickListener = onAddFriendClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
