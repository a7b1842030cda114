/*
 * Extends ScrollView so that one registered listener hears every vertical scroll change together
 * with a bottom flag. onScrollChanged computes the flag from the first child's measured height, so
 * the flag fits the usual single-child ScrollView layout.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change: the new top, the old top, and whether the
 * content is now scrolled to its bottom.
 */
public class MyScrollView extends ScrollView {

    private MyScrollViewListener myScrollViewListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMyScrollListener(MyScrollViewListener listener) {
        this.myScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (myScrollViewListener != null) {
            // Stays false while the view has no child.
            boolean isBottom = false;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Bottom is reached when the visible bottom edge t + height reaches the child's
                // height plus vertical padding; with height 800, a child of 2000 and no padding,
                // this is true from t = 1200 on.
                isBottom = t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
            myScrollViewListener.onMyScrollView(t, oldt, isBottom);
        }
    }

    public interface MyScrollViewListener {
        void onMyScrollView(int t, int oldt, boolean isBottom);
    }
}
