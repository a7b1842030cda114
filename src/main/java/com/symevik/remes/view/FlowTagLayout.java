/*
 * Lays children out left to right and wraps to a new row whenever the next child, margins
 * included, would pass the available width, like words in a paragraph. onMeasure runs the wrapping
 * once to find the widest row and the summed row heights. onLayout repeats the same rule against
 * the final width to place each child. Both read children's layout params as MarginLayoutParams,
 * which generateLayoutParams supplies for children inflated from XML.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowTagLayout extends ViewGroup {

    private static final String TAG = "FlowTagLayout";

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthForParent = MeasureSpec.getSize(widthMeasureSpec);
        int heightForParent = MeasureSpec.getSize(heightMeasureSpec);
        int modeWid = MeasureSpec.getMode(widthMeasureSpec);
        int modeHei = MeasureSpec.getMode(heightMeasureSpec);
        int lineWidth = 0;
        int lineHeight = 0;
        int totalWid = 0;
        int totalHei = 0;
        int childCount = getChildCount();
        for(int i = 0;i<childCount; i++){
            View childView = getChildAt(i);
            // Children are measured against this layout's own specs, so a child can be as wide as
            // the layout minus its padding but no wider.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int childWid = childView.getMeasuredWidth();
            int childHei = childView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams viewLp = (MarginLayoutParams) childView.getLayoutParams();

            int childWidthWithPadding = childWid + viewLp.leftMargin + viewLp.rightMargin;
            int childHeiWithPadding = childHei + viewLp.topMargin + viewLp.bottomMargin;

            // Example with 300 px available and children 120, 120 and 100 wide with margins: the
            // first two share a row of 240. The third would reach 340, so 240 is recorded as a row
            // width and the third opens a new row.
            if (lineWidth + childWidthWithPadding > widthForParent) {
                totalWid = Math.max(totalWid, lineWidth);
                totalHei += lineHeight;
                lineWidth = childWidthWithPadding;
                lineHeight = childHeiWithPadding;
            } else {
                lineWidth += childWidthWithPadding;
                lineHeight = Math.max(lineHeight, childHeiWithPadding);
            }

            // The last row is never closed by a wrap, so its width and height are added here.
            if(i == childCount - 1){
                totalWid = Math.max(lineWidth, totalWid);
                totalHei += lineHeight;
            }

            // Runs on every iteration, so the call after the last child is the one that counts,
            // and with no children only the size from super.onMeasure remains. Each axis takes the
            // parent size when it is exact and the computed content size otherwise.
            setMeasuredDimension(modeWid == MeasureSpec.EXACTLY ? widthForParent : totalWid,
                    modeHei == MeasureSpec.EXACTLY ? heightForParent : totalHei);


        }
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

        final int width = getWidth();
        int lineWidth = 0;
        int top = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int j = 0; j < cCount; j++) {
            View cView = getChildAt(j);
            if (cView.getVisibility() == View.GONE) {
                continue;
            }

            int cWidth = cView.getMeasuredWidth();
            int cHeight = cView.getMeasuredHeight();
            MarginLayoutParams cParams = (MarginLayoutParams) cView
                    .getLayoutParams();

            // Wrap to a new line, advancing by the height of the tallest child of the previous line
            if (lineWidth + cWidth + cParams.leftMargin + cParams.rightMargin > width) {
                // Moves down by the tallest child of the previous line.
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }

            // Each child sits inside its margins: its left edge is the row's used width plus its
            // left margin, and its top is the row top plus its top margin.
            cView.layout(cParams.leftMargin + lineWidth, cParams.topMargin + top,
                    cParams.leftMargin + lineWidth + cWidth, cParams.topMargin + top + cHeight);

            lineWidth += cWidth + cParams.leftMargin + cParams.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + cParams.topMargin + cParams.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
