/*
 * Hosts a ViewPager that fills a FrameLayout, and once an adapter arrives through setAdapter it
 * configures the pager and listens to its scroll states. A drag that ends without a settling phase
 * while the pager is on the last page jumps to the first page. One that ends that way on the first
 * page jumps to the last, so the pages wrap around at the ends. The frame draws in software with
 * child clipping turned off, which lets pager content extend past its own bounds.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AutoScrollViewPager<T extends PagerAdapter> extends FrameLayout  {

    private ViewPager viewPager;
    private PagerAdapter mAdapter;
    private Context mContext;
    private int pageMargin = 0;
    private int currentIndex = 0;

    /**
     * False from the start of a drag until the pager begins settling, so at idle it tells whether
     * the gesture moved to a page or stopped against an end.
     */
    private boolean isScroller;


    public AutoScrollViewPager(@NonNull Context context) {
        this(context,null);
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mContext = getContext();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setClipChildren(false);
        pageMargin = 0;
        viewPager = new ViewPager(mContext);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Side margins are twice pageMargin, which is zero here, so the pager fills the whole
        // frame.
        layoutParams.leftMargin = this.pageMargin*2;
        layoutParams.rightMargin = this.pageMargin*2;
        viewPager.setLayoutParams(layoutParams);
        addView(viewPager);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initViewPager(){
        // Nothing is configured or listened to until an adapter exists, so the idle handler below
        // can rely on getAdapter returning the adapter.
        if(mAdapter == null){
            return;
        }
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(pageMargin);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {

            }
            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScroller = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScroller = true;
                        break;

                    // Example with five pages: on page 4 a leftward drag has nowhere to go, so the
                    // state passes from dragging straight to idle with isScroller still false, and
                    // page 0 is shown.
                    case ViewPager.SCROLL_STATE_IDLE:
                        // A drag at either end that did not settle anywhere wraps around to the other end
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() -1 && !isScroller) {
                            viewPager.setCurrentItem(0);
                        } else if (viewPager.getCurrentItem() == 0 && !isScroller) {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                        }
                        break;
                }
            }
        });
    }

    public void setAdapter(T adapter) {
        mAdapter = adapter;
        viewPager.setAdapter(mAdapter);
        initViewPager();
    }

}
