/*
 * Turns a list of StarData into a looping ViewPager banner. The constructor pads the list with a
 * copy of its last item in front and a copy of its first item at the end. It then asks the
 * subclass's getView for one page view per padded entry and registers the adapter as the pager's
 * page listener. onPageSelected records the page, and onPageScrollStateChanged jumps without
 * animation from a padding page to the real page it copies, so paging past either end wraps
 * around.
 */
package com.symevik.remes.ui.story.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.symevik.remes.ui.story.bean.StoryDetailBean;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseBannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	public Context mContext;
	public List<StoryDetailBean.StarData> mDataList;
	private List<View> mViews;
	private ViewPager mViewPager;
	private int mCurrentPosition;//记录当前页面的位置
	
	public BaseBannerAdapter(Context mContext, List<StoryDetailBean.StarData> mDataList, ViewPager viewPager) {
		this.mContext = mContext;
		this.mDataList = mDataList;
		this.mViewPager = viewPager;
		
		if (mDataList != null) {
			mViews = new LinkedList<>();
			// This changes the caller's list itself: [A,B,C] becomes [C,A,B,C,A], because after
			// the insert get(1) is the old first item.
			if (mDataList.size() > 1) {//如果集合内数量大于1，才进行复制，用于循环播放
				mDataList.add(0, mDataList.get(mDataList.size()-1));//集合第一位复制集合最后一位
				mDataList.add(mDataList.get(1));//集合最后一位复制集合第一位
				
				int size = mDataList.size()-2;
				int i = 0;
				for (StoryDetailBean.StarData dataBean : mDataList) {
					int pos = 0;
					// pos is the padded index of the real item each page shows: for [C,A,B,C,A]
					// size is 3, and i = 0 to 4 gives pos 3, 1, 2, 3, 1.
					if (i % size == 0) {
						pos = size;
					} else if (i % size == 1) {
						pos = 1;
					} else {
						pos = i;
					}
					View view = getView(dataBean, pos);//交于子类生成布局
					mViews.add(view);
					i++;
				}
			} else if (mDataList.size() == 1) {//如果集合内数量等于1
				// A single item A becomes [A,A,A] and gets three pages at positions 0, 1 and 2.
				mDataList.add(0, mDataList.get(0));//集合第一位复制集合最后一位
				mDataList.add(mDataList.get(0));//集合最后一位复制集合第一位
				
				View view1 = getView(mDataList.get(0), 0);//交于子类生成布局
				View view2 = getView(mDataList.get(1), 1);//交于子类生成布局
				View view3 = getView(mDataList.get(2), 2);//交于子类生成布局
				mViews.add(view1);
				mViews.add(view2);
				mViews.add(view3);
			}
		}
		this.mViewPager.addOnPageChangeListener(this);
	}
	
	public abstract View getView(StoryDetailBean.StarData dataBean, int position);
	
	/**
	 * 获得上下文
	 *
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * 获得数据集合
	 *
	 * @return
	 */
	public List<StoryDetailBean.StarData> getDataList() {
		return mDataList;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (mViews.size() > 1) {
			// For five pages, leaving page 0 (the copy of the last item) lands on page 3, and
			// leaving page 4 lands on page 1.
			if (mCurrentPosition == 0) {
				mViewPager.setCurrentItem(mViews.size() - 2, false);
			} else if (mCurrentPosition == mViews.size() - 1) {
				mViewPager.setCurrentItem(1, false);
			}
		} else if (mViews.size() == 1) {
			if (mCurrentPosition == 0) {
				mViewPager.setCurrentItem(1, false);
			} else if (mCurrentPosition == mViews.size() - 1) {
				mViewPager.setCurrentItem(1, false);
			}
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are built once in the constructor, so pages are only attached here and detached in
		// destroyItem. The view itself is the key that isViewFromObject compares.
		View v = mViews.get(position);
		container.addView(v);
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mViews.get(position));
	}
	
	@Override
	public int getCount() {
		return mViews.size();
	}
}
