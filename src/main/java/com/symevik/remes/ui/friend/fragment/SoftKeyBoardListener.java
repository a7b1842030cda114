/*
 * Tracks the decor view's visible window height across global layout passes and reports large
 * drops as keyboard shown and large rises as keyboard hidden. The constructor registers the layout
 * listener at once, while the callback target can be set later with setListener; changes detected
 * before that still move the baseline but are not reported.
 */
package com.symevik.remes.ui.friend.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：观察 Activity 根视图的可见高度，可见高度明显变小视为键盘弹出，
 * 恢复变大视为键盘收起，并把键盘高度（高度变化量）回调给监听者。
 */
public class SoftKeyBoardListener {
    // 高度变化超过这个值（像素）才算键盘变化，过滤掉状态栏等小变化
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private View rootView;
    // 上一次记录的根视图可见高度，0 表示还没记录
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();

                // The first layout pass only records the baseline; nothing is reported, so a
                // keyboard already open at that moment is taken as the normal height.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }

                // 可见高度变小：键盘弹出
                if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    // Example: baseline 1920 and visible 1100 gives 820, above 200, so
                    // keyBoardShow(820) fires and the baseline becomes 1100; returning to 1920
                    // later fires keyBoardHide(820).
                    int keyboardHeight = rootViewVisibleHeight - visibleHeight;
                    rootViewVisibleHeight = visibleHeight;
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(keyboardHeight);
                    }
                    return;
                }

                // 可见高度变大：键盘收起
                if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                    // Reached only for a rise over 200 pixels; a smaller change in either
                    // direction falls through both branches and keeps the old baseline, so 1920 to
                    // 1820 is ignored and later changes are still measured from 1920.
                    int keyboardHeight = visibleHeight - rootViewVisibleHeight;
                    rootViewVisibleHeight = visibleHeight;
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(keyboardHeight);
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops reports while the layout listener keeps
     * running.
     */
    public void setListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
