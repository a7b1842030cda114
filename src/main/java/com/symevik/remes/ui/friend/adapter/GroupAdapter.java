/*
 * Lists groups, each row showing a name and one composite avatar stitched from the avatars of up
 * to four members. onBindViewHolder picks the name, getUrls picks the URLs, and loadDingBitmap
 * starts an asynchronous combine. The result lands in the row's ImageView only if the row has not
 * been rebound meanwhile. A tap on a row reports its current adapter position to the listener from
 * setOnItemClickListener, which must be set before rows are tapped.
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
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder>{

    private List<GroupBean.GroupData> itemList;

    private Context mContext;

    /**
     * Public, so it can also be assigned directly instead of through setOnItemClickListener.
     */
    public OnItemClickListener onItemClickListener;

    public GroupAdapter(Context context, List<GroupBean.GroupData> list){
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final GroupBean.GroupData item = itemList.get(position);

        List<GroupBean.UserData> users = item.users;

        // With no group name the member count is shown instead; five users give "群组(5)".
        if(!TextUtils.isEmpty(item.group_name)){
            holder.text_group_name.setText(item.group_name);
        }else{
            holder.text_group_name.setText("群组(" + users.size() + ")");
        }

        loadDingBitmap(getUrls(users), holder.image);
    }

    /**
     * 根据网络url获取 string[] 用于 九宫格
     * @param mList
     * @return
     */
    private String[] getUrls(List<GroupBean.UserData> mList){

        // Takes the first avatar URLs in list order: 1, 2 or 3 users give that many, and any
        // larger list is cut to four, so seven members yield the avatars of users 0 to 3. The list
        // must be non-empty, since an empty list falls to the last branch and get(0) throws
        // IndexOutOfBoundsException.
        String[] urls = {};

        if(mList.size() == 1){

            urls = new String[]{
                    mList.get(0).avatr
            };
        }else if(mList.size() == 2){

            urls = new String[]{
                    mList.get(0).avatr,
                    mList.get(1).avatr
            };
        }else if(mList.size() == 3){

            urls = new String[]{
                    mList.get(0).avatr,
                    mList.get(1).avatr,
                    mList.get(2).avatr
            };
        }else {

            urls = new String[]{
                    mList.get(0).avatr,
                    mList.get(1).avatr,
                    mList.get(2).avatr,
                    mList.get(3).avatr
            };
        }

        return urls;
    }

    /**
     * 钉子布局
     * @param url
     * @param imageView
     */
    private void loadDingBitmap(final String[] url, final ImageView imageView) {

        // The URL array itself is the tag, and onComplete compares it by reference, so each bind's
        // new array marks which request the view is now waiting for. Clearing the bitmap keeps the
        // previous row's picture from showing while this one is being combined.
        imageView.setTag(R.id.image, url);
        imageView.setImageBitmap(null);

        // The canvas side is 56dp converted to pixels, and the gap equals the number of images, so
        // four avatars are spaced by 4 and a single avatar by 1.
        CombineBitmap.init(mContext)
                .setLayoutManager(new DingLayoutManager())// 布局管理器，必选
                .setSize(DensityUtil.dip2px(mContext, 56))// 拼接图片的大小，必选
                .setGap(url.length)// 图片之间的间距
                .setUrls(url)// 要拼接的图片，必选
                .setOnProgressListener(new OnProgressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        // Set asynchronously when combining finishes. A bitmap from an earlier
                        // bind of a recycled holder is ignored.
                        if(imageView.getTag(R.id.image) == url){
                            imageView.setImageBitmap(bitmap);
                        }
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

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;

        public TextView text_group_name;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView)view.findViewById(R.id.image);
            text_group_name = (TextView)view.findViewById(R.id.text_group_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index, which can differ from its
            // bind-time position after inserts or removals. It is RecyclerView.NO_POSITION while
            // the row is being removed.
            onItemClickListener.onItemClick(getAdapterPosition());
        }
    }
}
