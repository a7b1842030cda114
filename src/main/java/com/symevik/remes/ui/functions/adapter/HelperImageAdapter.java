/*
 * Binds a list of image URLs to a RecyclerView, one row per URL. Each row's ImageView is loaded
 * through the shared Universal Image Loader instance, using the app-wide display options held in
 * RemesApp.options.
 */
package com.symevik.remes.ui.functions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帮助详情里的图片列表：每行一张按原比例铺满宽度的图片（URL 列表），不响应点击。
 */
public class HelperImageAdapter extends RecyclerView.Adapter<HelperImageAdapter.ViewHolder> {
    private List<String> itemList;
    private Context mContext;

    /**
     * The list is kept by reference, not copied, so a caller that changes it afterwards must
     * notify the adapter itself.
     */
    public HelperImageAdapter(Context context, List<String> list) {
        this.itemList = list;
        this.mContext = context;
    }

    @Override
    public HelperImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.helper_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelperImageAdapter.ViewHolder holder, int position) {
        String url = itemList.get(position);
        // 宽度铺满，高度随图片比例
        holder.image.setAdjustViewBounds(true);
        holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // RemesApp.options is a static value shared with every other caller, so changing it
        // changes how every image in the app is displayed.
        ImageLoader.getInstance().displayImage(url, holder.image, RemesApp.options);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // The helper_image_item layout must contain an ImageView with id image, or this cast
            // fails when the holder is created.
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
