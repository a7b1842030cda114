// Stand-in for the SuperSwipeRefreshLayout library (com.github.nuptboyzhb.lib): a container that
// lays out its child normally and turns a pull down at the top into a refresh and a push up at
// the bottom into a load-more, telling its listeners. It draws a small ring while busy.
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_PULL = 1;
    private static final int MODE_PUSH = 2;

    private OnPullRefreshListener pullRefreshListener;
    private OnPushLoadMoreListener pushLoadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private int circleColor = 0xFF999999;

    private final int touchSlop;
    private final int triggerDistance;
    private final int indicatorSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private int mode = MODE_NONE;
    private int distance;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * density);
        indicatorSize = (int) (40 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        this.pushLoadMoreListener = listener;
    }

    public void setDefaultCircleProgressColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    /** Shows or hides the refresh state; it does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        offsetTarget(refreshing ? indicatorSize : 0);
        invalidate();
    }

    /** Shows or hides the load-more state; it does not call the listener. */
    public void setLoadMore(boolean loadMore) {
        this.loadingMore = loadMore;
        offsetTarget(loadMore ? -indicatorSize : 0);
        invalidate();
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void offsetTarget(int offset) {
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || target == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && pullRefreshListener != null && !target.canScrollVertically(-1)) {
                    mode = MODE_PULL;
                } else if (-dy > touchSlop && pushLoadMoreListener != null && !target.canScrollVertically(1)) {
                    mode = MODE_PUSH;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return mode != MODE_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MODE_NONE) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                distance = (int) (Math.abs(dy) / 2);
                if (mode == MODE_PULL) {
                    offsetTarget(dy > 0 ? distance : 0);
                    pullRefreshListener.onPullDistance(distance);
                    pullRefreshListener.onPullEnable(dy > 0 && distance >= triggerDistance);
                } else {
                    offsetTarget(dy < 0 ? -distance : 0);
                    pushLoadMoreListener.onPushDistance(distance);
                    pushLoadMoreListener.onPushEnable(dy < 0 && distance >= triggerDistance);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean triggered = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && distance >= triggerDistance;
                int released = mode;
                mode = MODE_NONE;
                distance = 0;
                if (triggered && released == MODE_PULL) {
                    setRefreshing(true);
                    pullRefreshListener.onRefresh();
                } else if (triggered && released == MODE_PUSH) {
                    setLoadMore(true);
                    pushLoadMoreListener.onLoadMore();
                } else {
                    offsetTarget(0);
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        boolean top = refreshing || (mode == MODE_PULL && distance > 0);
        boolean bottom = loadingMore || (mode == MODE_PUSH && distance > 0);
        if (!top && !bottom) {
            return;
        }
        paint.setColor(circleColor);
        float r = indicatorSize / 4f;
        float cx = getWidth() / 2f;
        float cy = top ? indicatorSize / 2f : getHeight() - indicatorSize / 2f;
        canvas.drawCircle(cx, cy, r, paint);
    }
}
