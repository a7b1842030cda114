/*
 * Builds the code-entry widget in code during construction. The constructor reads the length, and
 * init then creates one bordered square TextView per digit in a centred horizontal row, followed
 * by a transparent, cursorless numeric EditText over the same area. Each edit flows through the
 * TextWatcher into showCode, which copies one character per box, and then on to the listener.
 * codeLength is set once and sizes both the textViews array and the EditText's length filter, so
 * the two always agree.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Verification code input: a row of square boxes showing the digits typed so far. The digits are
 * typed into an invisible EditText lying over the boxes. When all boxes are filled the listener
 * gets inputComplete(), on any other change invalidContent(). The number of boxes is the layout's
 * android:maxLength, 4 when not given (the mail code the app sends has four digits).
 */
public class VerifyCodeViewRect extends RelativeLayout {

    private static final int DEFAULT_CODE_LENGTH = 4;

    private int codeLength;
    private EditText editText;
    private TextView[] textViews;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeViewRect(Context context) {
        this(context, null);
    }

    public VerifyCodeViewRect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeViewRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        // Math.max keeps at least one box, so a maxLength of 0 or a negative value still gives one
        // box; the TypedArray is recycled once the value is read.
        codeLength = Math.max(a.getInt(0, DEFAULT_CODE_LENGTH), 1);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        // Box text and borders use the theme's textColorPrimary, or white when the theme does not
        // define it.
        int textColor = themeTextColor(context);
        int boxSize = dp(48);
        int gap = dp(12);

        LinearLayout boxes = new LinearLayout(context);
        boxes.setOrientation(LinearLayout.HORIZONTAL);
        boxes.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams boxesParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxesParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(boxes, boxesParams);

        // Indexed by digit position; showCode relies on the array length being codeLength.
        textViews = new TextView[codeLength];
        for (int i = 0; i < codeLength; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(textColor);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            border.setStroke(dp(1), textColor);
            border.setCornerRadius(dp(4));
            box.setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxSize, boxSize);
            // Only boxes after the first get a left margin, so n boxes span n*48dp plus
            // (n-1)*12dp: 228dp for four.
            if (i > 0) {
                params.leftMargin = gap;
            }
            boxes.addView(box, params);
            textViews[i] = box;
        }

        // Added after the box row, so it is drawn on top and receives the taps; its transparent
        // text and background leave only the boxes visible.
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter stops input at codeLength characters, so showCode never receives more
        // characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        // With long-click off, a long press does not start text selection on the hidden field.
        editText.setLongClickable(false);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, boxSize);
        editParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(editText, editParams);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Boxes are refreshed before the listener runs, so a listener reading
                // getEditContent sees the same text the boxes show.
                showCode(s.toString());
                if (inputCompleteListener != null) {
                    // Any change that leaves fewer than codeLength digits, including a deletion,
                    // reports invalidContent; only a change that reaches the full length reports
                    // inputComplete.
                    if (s.length() == codeLength) {
                        inputCompleteListener.inputComplete();
                    } else {
                        inputCompleteListener.invalidContent();
                    }
                }
            }
        });
    }

    private void showCode(String code) {
        for (int i = 0; i < codeLength; i++) {
            // Boxes past the typed text are cleared, so a deleted digit empties its box; the code
            // "12" in four boxes shows 1, 2, empty, empty.
            textViews[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
    }

    private int themeTextColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        return color;
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and truncates; at density 2.0, dp(48) is
        // 96.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Changes made through the returned field still pass through the TextWatcher, so they update
     * the boxes and the listener.
     */
    public EditText getEdit() {
        return editText;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
