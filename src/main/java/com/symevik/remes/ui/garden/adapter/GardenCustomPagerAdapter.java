/*
 * Pages through a list of image URLs for a ViewPager, with one PhotoView per page. instantiateItem
 * inflates each page, adds it to the container and returns the page view itself as its key.
 * isViewFromObject matches that key by identity, and destroyItem removes the same view. Tapping
 * any image calls onBackPressed, so the context must be an Activity.
 */
package com.symevik.remes.ui.garden.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.itheima.library.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GardenCustomPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mData;

    public GardenCustomPagerAdapter(Context context, List<String> data) {
        super();
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = View.inflate(mContext, R.layout.view_image_item, null);
        PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image);
        photoView.enable();
        String imageUrl = mData.get(position);
        // A null URL leaves its page blank, but the page is still added, so the page count always
        // equals the list size.
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, photoView, RemesApp.options);
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
