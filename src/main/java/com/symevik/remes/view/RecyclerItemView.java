package com.symevik.remes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.symevik.remes.R;

/**
 * A list row that slides left to show a delete button. The layout holds one horizontal child with
 * the row content (as wide as the screen) followed by a view with id text_delete. Releasing the
 * row past half of the button's width opens the menu and tells the listener; otherwise the row
 * slides back.
 */
public class RecyclerItemView extends HorizontalScrollView {

    private View deleteView;
    private int scrollWidth;
    private boolean isOpen = false;
    private onSlidingButtonListener slidingButtonListener;

    public RecyclerItemView(Context context) {
        this(context, null);
    }

    public RecyclerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(onSlidingButtonListener listener) {
        this.slidingButtonListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up once, after the first layout. It stays null if the layout has no text_delete,
        // and then the row can never open.
        if (deleteView == null) {
            deleteView = findViewById(R.id.text_delete);
        }
        // A new size closes the row. The button width is only known after layout, so it is read
        // here.
        if (changed) {
            scrollTo(0, 0);
            isOpen = false;
            scrollWidth = deleteView != null ? deleteView.getWidth() : 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Reported on every down and move, before the scroll view handles the event.
                if (slidingButtonListener != null) {
                    slidingButtonListener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Consumed without calling super, so the scroll view's own release handling does
                // not run and the snap below sets the final position.
                changeScrollX();
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void changeScrollX() {
        // Opens once dragged at least half the button width: a width of 200 opens from scrollX
        // 100. With width 0 the row always slides back.
        if (scrollWidth > 0 && getScrollX() >= scrollWidth / 2) {
            smoothScrollTo(scrollWidth, 0);
            isOpen = true;
            if (slidingButtonListener != null) {
                // Called on every release that ends open, even if the row was already open.
                slidingButtonListener.onMenuIsOpen(this);
            }
        } else {
            smoothScrollTo(0, 0);
            isOpen = false;
        }
    }

    public void closeMenu() {
        // A closed row is not scrolled again.
        if (!isOpen) {
            return;
        }
        smoothScrollTo(0, 0);
        isOpen = false;
    }

    public interface onSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(RecyclerItemView recyclerItemView);
    }
}
