/*
 * Gives a LinearLayoutManager whose layout pass does not crash on RecyclerView's index errors.
 * onLayoutChildren runs the normal layout inside a try; on IndexOutOfBoundsException it logs the
 * error and returns, so the pass ends without finishing its layout instead of throwing into the
 * app.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * LinearLayoutManager that swallows the "Inconsistency detected" IndexOutOfBoundsException
 * RecyclerView throws when the list data changes without a matching notify call.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught; any other exception still propagates.
            Log.e("WrapContentLinearLayoutManager", "onLayoutChildren", e);
        }
    }
}
