/*
 * Pager adapter for an endlessly looping banner. The constructor pads the data list with a copy of
 * the last item in front and a copy of the first item at the end, builds one view per padded entry
 * through the subclass's getView, and registers itself on the pager. When the scroll state changes
 * on a padding page, it jumps without animation to the real page with the same content, so swiping
 * past either end seems to wrap around.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.remes.bean.GalaxyBean;

import java.util.LinkedList;
import java.util.List;

/**
 * 无限循环 ViewPager 适配器
 */
public abstract class GroupBaseBannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<View> mViews;

    public Context mContext;

    public List<GalaxyBean.GalaxyData> mDataList;

    private int mCurrentPosition;

    private ViewPager mViewPager;

    public GroupBaseBannerAdapter(Context context, List<GalaxyBean.GalaxyData> list, ViewPager viewPager){

        this.mContext = context;

        this.mDataList = list;

        this.mViewPager = viewPager;

        // The caller's list is changed in place, and getDataList returns the padded form; an empty
        // list leaves zero pages.
        if(mDataList != null){

            mViews = new LinkedList<View>();

            int index = 0;
            int pageViewsCount;

            if(mDataList.size() > 1){

                // For [A, B, C] the list becomes [C, A, B, C, A]. After the first insert the
                // original first item sits at index 1, which is why get(1) is the one appended.
                mDataList.add(0, mDataList.get(mDataList.size() - 1));

                mDataList.add(mDataList.get(1));

                pageViewsCount = mDataList.size() - 2;

                for(final GalaxyBean.GalaxyData data : mDataList){

                    View view;

                    // The second argument to getView is the 1-based number of the real item. With
                    // three items, indexes 0 to 4 give 3, 1, 2, 3, 1, so both copies match the
                    // numbers of their originals.
                    if(index % pageViewsCount == 0){
                        view = getView(data, pageViewsCount);
                    }else if(index % pageViewsCount == 1){
                        view = getView(data, 1);
                    }else{
                        view = getView(data, index);
                    }

                    mViews.add(view);

                    index++;
                }

            }else if(mDataList.size() == 1){

                // A single item becomes three entries with view numbers 0, 1 and 2. Each entry
                // still gets its own View, since a View can have only one parent and neighbouring
                // pages are attached at once.
                mDataList.add(0, mDataList.get(0));

                mDataList.add(mDataList.get(0));

                final View view0 = getView(mDataList.get(0), 0);
                final View view1 = getView(mDataList.get(1), 1);
                final View view2 = getView(mDataList.get(2), 2);

                mViews.add(view0);
                mViews.add(view1);
                mViews.add(view2);
            }
        }

        mViewPager.addOnPageChangeListener(this);
    }

    public abstract View getView(final GalaxyBean.GalaxyData pData, int position);

    public Context getContext() {
        return mContext;
    }

    public List<GalaxyBean.GalaxyData> getDataList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

        // The argument is the scroll state, not a position, and is not read. mCurrentPosition 0 is
        // the copy of the last item, so with five views the pager jumps to 3; the last index is
        // the copy of the first item and jumps to 1. The single-item case has three views, so it
        // also takes this branch.
        if(mViews.size() > 1){

            if(mCurrentPosition == 0){
                mViewPager.setCurrentItem(mViews.size() - 2 , false);
            }else if(mCurrentPosition == mViews.size() - 1){
                mViewPager.setCurrentItem(1, false);
            }
        }else if(mViews.size() == 1){

            if(mCurrentPosition == 0){
                mViewPager.setCurrentItem(1 , false);
            }else if(mCurrentPosition == mViews.size() - 1){
                mViewPager.setCurrentItem(1 , false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Views are built once and kept, so pages only attach and detach them. isViewFromObject
        // can compare identity because the view itself is the page key.
        View view = mViews.get(position);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }
}
