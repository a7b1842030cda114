/*
 * Adapter for group search results that inflates rows holding an image plus group name, id,
 * description and add-group views, and binding reads the entry at the given position. Two helpers
 * build a combined group picture. getUrls takes up to four member avatar URLs from a member list,
 * and loadDingBitmap hands such an array to the CombineBitmap library, which merges the images
 * into one bitmap and sets it on the given ImageView when it finishes. The add-group listener is a
 * public field, so it can be assigned directly or through its setter.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnAddGroupClickListener;
import com.symevik.remes.ui.friend.bean.GroupSearchBean;
import com.symevik.remes.utils.DensityUtil;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.List;

public class GroupSearchAdapter extends RecyclerView.Adapter<GroupSearchAdapter.ViewHolder> {

    private List<GroupSearchBean.GroupSearchData> itemList;
    private Context mContext; //定义context

    public GroupSearchAdapter(Context mContext, List<GroupSearchBean.GroupSearchData> itemList) {
        super();
        this.itemList = itemList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GroupSearchBean.GroupSearchData item = itemList.get(position);
    }

    /**
     * The list needs at least one member because every branch reads list.get(0). A list of two
     * members yields two URLs, and a list of six yields only the first four.
     */
    private String[] getUrls(List<GroupSearchBean.UserData> list) {
        if (list.size() == 1) {
            return new String[]{list.get(0).avatr};
        } else if (list.size() == 2) {
            return new String[]{list.get(0).avatr, list.get(1).avatr};
        } else if (list.size() == 3) {
            return new String[]{list.get(0).avatr, list.get(1).avatr, list.get(2).avatr};
        } else {
            return new String[]{list.get(0).avatr, list.get(1).avatr, list.get(2).avatr, list.get(3).avatr};
        }

    }

    private void loadDingBitmap(String[] urls, final ImageView imageView) {
        // The size is 56 dp converted to pixels for the current screen density, and the gap passed
        // is the URL count, so three avatars give a gap of 3. The ImageView parameter is final so
        // the completion callback can reach it.
        CombineBitmap.init(mContext)
                .setLayoutManager(new DingLayoutManager())// 设置图片的组合形式
                .setSize(DensityUtil.dip2px(mContext, 56))// 组合后Bitmap的尺寸
                .setGap(urls.length)// 图片之间的间距
                .setUrls(urls)// 需要加载的图片url数组
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        // Setting the merged bitmap on the view is the only effect of loading,
                        // because onStart does nothing.
                        imageView.setImageBitmap(bitmap);
                    }
                })// 加载完成后显示组合图片
                .build();
    }


    @Override
    public int getItemViewType(int position) {
        // All rows share the default view type, so one layout serves every row.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text_group_name;
        public TextView text_group_id;
        public TextView text_group_desc;
        public TextView text_add_group;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            text_group_name = (TextView) itemView.findViewById(R.id.text_group_name);
            text_group_id = (TextView) itemView.findViewById(R.id.text_group_id);
            text_group_desc = (TextView) itemView.findViewById(R.id.text_group_desc);
            text_add_group = (TextView) itemView.findViewById(R.id.text_add_group);
        }
    }

    public OnAddGroupClickListener onAddGroupClickListener;

    public void setOnAddGroupClickListener(OnAddGroupClickListener onAddGroupClickListener) {
        this.onAddGroupClickListener = onAddGroupClickListener;
    }
}
