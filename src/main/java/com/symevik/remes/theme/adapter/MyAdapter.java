/*
 * Shows one full-size picture per page from an array of drawable resource ids; a null array gives
 * zero items.
 */
package com.symevik.remes.theme.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symevik.remes.utils.DensityUtil;

/**
 * 皮肤预览：每页一张预览图（图片资源 id 数组）。
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private Context mContext;
    private int[] mPics;

    public MyAdapter(Context context, int[] pics) {
        this.mContext = context;
        this.mPics = pics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        // Each item fills the list, so one preview takes a whole page; 30dp of padding is
        // converted to pixels and the picture is scaled to fit inside it, keeping its aspect
        // ratio.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        int padding = DensityUtil.dip2px(mContext, 30);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is always below mPics.length because getItemCount reports exactly that length.
        holder.imageView.setImageResource(mPics[position]);
    }

    @Override
    public int getItemCount() {
        return mPics == null ? 0 : mPics.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
