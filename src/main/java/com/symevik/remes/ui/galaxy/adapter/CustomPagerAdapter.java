/*
 * Pages through full-screen pictures from OldPictureBean.OldPictureData in a ViewPager, with one
 * PhotoView per page. instantiateItem inflates each page on demand, adds it to the container and
 * returns the view itself as the page key; isViewFromObject matches that key by identity and
 * destroyItem removes it again. When a picture finishes loading, its bitmap is stored back on the
 * data object's bmp field, so any code holding the same list can reach it. Tapping a picture
 * finishes the hosting Activity.
 */
package com.symevik.remes.ui.galaxy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.galaxy.bean.OldPictureBean;
import com.itheima.library.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<OldPictureBean.OldPictureData> mData;

    public CustomPagerAdapter(Context context, List<OldPictureBean.OldPictureData> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with a null parent because the page is added to the container explicitly
        // further down.
        View view = View.inflate(mContext, R.layout.view_image_item, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
        photoView.enable();
        final OldPictureBean.OldPictureData picData = mData.get(position);
        // A null entry still produces a page, just without an image.
        if (picData != null) {
            ImageLoader.getInstance().displayImage(picData.imgUrl, photoView, RemesApp.options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Keeps the decoded bitmap on the shared data object and overwrites any bitmap
                    // stored earlier for the same entry.
                    picData.bmp = bitmap;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        // The cast inside needs the constructor's context to be an Activity.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        container.addView(view);
        // The page view itself serves as the key object that destroyItem and isViewFromObject
        // receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity comparison works because instantiateItem returns the view itself.
        return view == object;
    }
}
