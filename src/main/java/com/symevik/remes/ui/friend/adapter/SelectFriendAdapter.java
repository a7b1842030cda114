/*
 * Shows friends as selectable rows, each with an avatar, a name, and a checked or unchecked mark
 * taken from that FriendData's isSelected flag. Clicking a row reports its current adapter
 * position to the OnItemClickListener. Nothing here changes isSelected, so the caller must update
 * the flag and notify before the mark changes.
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
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectFriendAdapter extends RecyclerView.Adapter<SelectFriendAdapter.ViewHolder> {
    private Context mContext;
    private List<FriendBean.FriendData> itemList;
    private OnItemClickListener onItemClickListener;

    public SelectFriendAdapter(Context context, List<FriendBean.FriendData> list) {
        itemList = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_select_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FriendBean.FriendData data = itemList.get(position);
        ImageLoader.getInstance().displayImage(data.avatr, holder.image, RemesApp.avatar_options);
        holder.text_name.setText(data.name);
        // The mark is set in both branches, so a recycled holder never keeps the mark of the row
        // it showed before.
        if(data.isSelected) {
            holder.image_select.setImageResource(R.mipmap.task_checked);
        }else{
            holder.image_select.setImageResource(R.mipmap.task_unchecked);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image,image_select;
        public TextView text_name;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            image_select = (ImageView) itemView.findViewById(R.id.image_select);
            // One listener is registered per holder when it is created, and it serves every row
            // that holder is later bound to.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the click happens rather than captured at bind time, so it
            // follows later insertions and removals. It can be RecyclerView.NO_POSITION, which is
            // -1, while a layout is pending.
            onItemClickListener.onItemClick(getAdapterPosition());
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
     * Must be called before any row is clicked, because the holder's click handler calls this
     * listener directly.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
