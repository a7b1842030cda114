/*
 * Shows hot groups with a combined avatar image, a name, member count, notice and a join or view
 * label. Each row's image is built by CombineBitmap from up to four member avatars arranged by
 * DingLayoutManager, and the result is applied only if the view's tag still holds the same URL
 * array. Row taps report getAdapterPosition through the listener set with setOnItemClickListener.
 * The group label is hidden on every row. Each group is expected to carry at least one user, since
 * getUrls reads from the start of the list.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.GroupBean;
import com.symevik.remes.ui.friend.bean.GroupHotBean;
import com.symevik.remes.utils.DensityUtil;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.List;

public class GroupHotAdapter extends RecyclerView.Adapter<GroupHotAdapter.ViewHolder> {

    private List<GroupHotBean.GroupHotData> itemList;
    private Context mContext;
    /**
     * Assigned by setOnItemClickListener. The row click reads it at tap time, so it has to be set
     * before the first tap.
     */
    public OnItemClickListener onItemClickListener;

    public GroupHotAdapter(Context mContext, List<GroupHotBean.GroupHotData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_hot_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout layout_item;

        public ImageView image;
        public TextView text_group_name;
        public TextView text_group_number;
        public TextView text_group_label;
        public TextView text_join_group;
        public TextView text_group_desc;

        public ViewHolder(View view) {
            super(view);
            layout_item = (RelativeLayout) view.findViewById(R.id.layout_item);
            image = (ImageView) view.findViewById(R.id.image);
            text_group_name = (TextView) view.findViewById(R.id.text_group_name);
            text_group_number = (TextView) view.findViewById(R.id.text_group_number);
            text_group_label = (TextView) view.findViewById(R.id.text_group_label);
            text_join_group = (TextView) view.findViewById(R.id.text_join_group);
            text_group_desc = (TextView) view.findViewById(R.id.text_group_desc);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so the index reflects moves since binding.
            // It is RecyclerView.NO_POSITION (-1) while the row has no bound item.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        GroupHotBean.GroupHotData item = itemList.get(position);
        final List<GroupBean.UserData> users = item.users;
        String group_desc = item.group_notice;

        // Unnamed groups fall back to a label with the member count, so a group of 3 users shows
        // "群组(3)".
        if (!TextUtils.isEmpty(item.group_name)) {
            holder.text_group_name.setText(item.group_name);
        } else {
            holder.text_group_name.setText("群组(" + users.size() + ")");
        }

        // Member count plus a fixed suffix; 3 users show "3人".
        holder.text_group_number.setText(users.size() + "人");
        holder.text_group_label.setVisibility(View.GONE);
        holder.text_group_desc.setText(group_desc);

        // Both branches set text, so a recycled row never keeps the other item's label.
        if (item.is_member) {
            holder.text_join_group.setText("查看");
        } else {
            holder.text_join_group.setText("加入群");
        }

        // The image is loaded asynchronously; a tag on the view drops a bitmap that finishes late
        // for a previous item.
        loadDingBitmap(getUrls(users), holder.image);
    }

    /**
     * Takes the avatars of the first one to four users in list order. Sizes 1 to 3 return that
     * many URLs, and any size of four or more returns exactly the first four, so a group of 7
     * shows users 0 to 3. The list needs at least one user.
     */
    private String[] getUrls(List<GroupBean.UserData> mUserList) {

        if (mUserList.size() == 1) {
            String url1 = mUserList.get(0).avatr;
            return new String[]{url1};
        }
        if (mUserList.size() == 2) {
            String url1 = mUserList.get(0).avatr;
            String url2 = mUserList.get(1).avatr;
            return new String[]{url1, url2};
        }
        if (mUserList.size() == 3) {
            String url1 = mUserList.get(0).avatr;
            String url2 = mUserList.get(1).avatr;
            String url3 = mUserList.get(2).avatr;
            return new String[]{url1, url2, url3};
        }

        String url1 = mUserList.get(0).avatr;
        String url2 = mUserList.get(1).avatr;
        String url3 = mUserList.get(2).avatr;
        String url4 = mUserList.get(3).avatr;
        return new String[]{url1, url2, url3, url4};
    }

    private void loadDingBitmap(final String[] url, final ImageView imageView) {
        // The tag key is R.id.image and the value is this call's array. It is replaced on every
        // bind before the asynchronous load starts.
        imageView.setTag(R.id.image, url);
        CombineBitmap.init(mContext)
                .setLayoutManager(new DingLayoutManager())
                .setSize(DensityUtil.dip2px(mContext, 56))
                .setGap(url.length)
                .setUrls(url)
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        // Reference comparison: a row rebound for another item holds a new array,
                        // so a bitmap from the earlier request no longer matches and is dropped,
                        // even when the URLs are equal.
                        if (imageView.getTag(R.id.image) != url) {
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                })
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
