/*
 * An EditText that keeps the caret pinned to the end of the text and ignores rapid repeated
 * presses.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyEditText extends AppCompatEditText {
    private long lastTime = 0;
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        CharSequence text = getText();
        // Any selection change, from a tap or a drag, is overridden by moving the caret after the
        // last character.
        setSelection(text.length());
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long newTime = System.currentTimeMillis();
            // Swallow a second press within 500 ms
            if (newTime-lastTime < 500) {
                // The time is refreshed even for a swallowed press, so presses at 0, 300 and 700
                // ms let only the first through, each gap being under 500.
                lastTime = newTime;
                return true;
            }
            lastTime = newTime;
        }
        return super.onTouchEvent(event);
    }
}
