/*
 * Lists the user's groups with a combined member-avatar image, the group name or a count-based
 * fallback, the creator line, and a theme-dependent arrow and text color. Images are composed
 * asynchronously by CombineBitmap from at most four avatars and are applied only while the view's
 * tag still holds the array from the latest bind. Row taps report the current adapter position to
 * the listener set through setOnItemClickListener. notifyByThemeChanged rebinds the rows, which
 * re-reads the theme tag and re-applies colors and arrow icons.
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
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.GroupBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {

    /**
     * Assigned by setOnItemClickListener and read by the row click at tap time, so it has to be
     * set before rows are tapped.
     */
    public OnItemClickListener onItemClickListener;

    private List<GroupBean.GroupData> itemList;
    private Context mContext;

    public GroupListAdapter(Context mContext, List<GroupBean.GroupData> itemList) {
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public ImageView add_group_item_arrow;
        public TextView text_group_name;
        public TextView text_group_owner;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            add_group_item_arrow = (ImageView) view.findViewById(R.id.add_group_item_arrow);
            text_group_name = (TextView) view.findViewById(R.id.text_group_name);
            text_group_owner = (TextView) view.findViewById(R.id.text_group_owner);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is taken when tapped rather than at bind time. It is
            // RecyclerView.NO_POSITION (-1) if the row has no bound item at that moment.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        GroupBean.GroupData item = itemList.get(position);
        final List<GroupBean.UserData> users = item.users;

        if (!TextUtils.isEmpty(item.group_name)) {
            holder.text_group_name.setText(item.group_name);
        } else {
            // Unnamed groups show the member count instead, so 2 users give "群组(2)".
            holder.text_group_name.setText("群组(" + users.size() + ")");
        }
        // The creator name follows a fixed prefix ending in a full-width colon.
        holder.text_group_owner.setText("创建人：" + item.user_name);
        // The load is asynchronous. A tag on the image lets a late bitmap from an earlier bind be
        // dropped on a reused row.
        loadDingBitmap(getUrls(users), holder.image);

        // Only tags 0 and 1 set the arrow and owner color. With any other tag, a recycled row
        // keeps whatever icon and color its last bind gave it.
        if (SPHelper.getThemeTag() == 0) {
            holder.add_group_item_arrow.setImageResource(R.mipmap.arrow_gray_right);
            holder.text_group_owner.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            holder.add_group_item_arrow.setImageResource(R.mipmap.arrow_gray_right_warm);
            holder.text_group_owner.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
        }

    }

    /**
     * Calls notifyDataSetChanged so every row is rebound and onBindViewHolder reads the new theme
     * tag. The list itself is not reloaded.
     */
    public void notifyByThemeChanged() {
        notifyDataSetChanged();
    }

    /**
     * Returns the avatar URLs of the first one to four users in list order. Four or more users
     * always yield exactly four, so a group of 9 uses users 0 to 3. The list needs at least one
     * user.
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
        // The tag holds this call's array under the R.id.image key, replacing the one from any
        // earlier bind of the same view.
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
                        // Checks identity, not contents: a later bind puts a different array on
                        // the tag, so this older result is discarded even if both arrays list the
                        // same URLs.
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
