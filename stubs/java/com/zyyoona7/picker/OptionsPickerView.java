// Stand-in for WheelPicker's OptionsPickerView (com.zyyoona7.picker): a three-level linked option
// picker drawn as three simple wheel columns side by side. Each column shows visibleItems rows of
// the items' toString(), the middle one selected; drag a column or tap a row to select. Turning a
// column refills the columns to its right and tells the listener.
package com.zyyoona7.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.zyyoona7.picker.listener.OnOptionsSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends LinearLayout {

    private final WheelColumn column1;
    private final WheelColumn column2;
    private final WheelColumn column3;
    private List<T> data1 = Collections.emptyList();
    private List<List<T>> data2 = Collections.emptyList();
    private List<List<List<T>>> data3 = Collections.emptyList();
    private OnOptionsSelectedListener<T> listener;
    private boolean resetSelectedPosition = true;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        column1 = addColumn(context);
        column2 = addColumn(context);
        column3 = addColumn(context);
    }

    private WheelColumn addColumn(Context context) {
        WheelColumn column = new WheelColumn(context, this);
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return column;
    }

    public void setLinkageData(List<T> data1, List<List<T>> data2, List<List<List<T>>> data3) {
        this.data1 = data1 == null ? Collections.<T>emptyList() : data1;
        this.data2 = data2 == null ? Collections.<List<T>>emptyList() : data2;
        this.data3 = data3 == null ? Collections.<List<List<T>>>emptyList() : data3;
        column1.setItems(labels(this.data1), 0);
        fillColumn2();
        fillColumn3();
    }

    public void setVisibleItems(int visibleItems) {
        column1.setVisibleItems(visibleItems);
        column2.setVisibleItems(visibleItems);
        column3.setVisibleItems(visibleItems);
    }

    /** Whether a right-hand column goes back to its first item when a column to its left turns. */
    public void setResetSelectedPosition(boolean reset) {
        this.resetSelectedPosition = reset;
    }

    public void setDrawSelectedRect(boolean draw) {
        column1.drawSelectedRect = draw;
        column2.drawSelectedRect = draw;
        column3.drawSelectedRect = draw;
        invalidateColumns();
    }

    public void setSelectedRectColor(int color) {
        column1.rectPaint.setColor(color);
        column2.rectPaint.setColor(color);
        column3.rectPaint.setColor(color);
        invalidateColumns();
    }

    public void setSelectedItemTextColor(int color) {
        column1.selectedColor = color;
        column2.selectedColor = color;
        column3.selectedColor = color;
        invalidateColumns();
    }

    public void setNormalItemTextColor(int color) {
        column1.normalColor = color;
        column2.normalColor = color;
        column3.normalColor = color;
        invalidateColumns();
    }

    public void setTextSize(float size, boolean isSp) {
        float px = isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()) : size;
        column1.setTextSize(px);
        column2.setTextSize(px);
        column3.setTextSize(px);
    }

    public void setSoundEffect(boolean enabled) {
        column1.setSoundEffectsEnabled(enabled);
        column2.setSoundEffectsEnabled(enabled);
        column3.setSoundEffectsEnabled(enabled);
    }

    public void setOpt1SelectedPosition(int position) {
        column1.select(position);
        fillColumn2();
        fillColumn3();
    }

    public void setOpt2SelectedPosition(int position) {
        column2.select(position);
        fillColumn3();
    }

    public void setOpt3SelectedPosition(int position) {
        column3.select(position);
    }

    public void setOnOptionsSelectedListener(OnOptionsSelectedListener<T> listener) {
        this.listener = listener;
    }

    private void invalidateColumns() {
        column1.invalidate();
        column2.invalidate();
        column3.invalidate();
    }

    private void fillColumn2() {
        int p1 = column1.selected;
        List<T> items = p1 < data2.size() ? data2.get(p1) : null;
        column2.setItems(labels(items), resetSelectedPosition ? 0 : column2.selected);
    }

    private void fillColumn3() {
        int p1 = column1.selected;
        int p2 = column2.selected;
        List<List<T>> level = p1 < data3.size() ? data3.get(p1) : null;
        List<T> items = level != null && p2 < level.size() ? level.get(p2) : null;
        column3.setItems(labels(items), resetSelectedPosition ? 0 : column3.selected);
    }

    private static <E> List<String> labels(List<E> items) {
        List<String> labels = new ArrayList<>();
        if (items != null) {
            for (E item : items) {
                labels.add(item == null ? "" : item.toString());
            }
        }
        return labels;
    }

    /** Called by a column after the user turned it. */
    void onColumnTurned(WheelColumn column) {
        if (column == column1) {
            fillColumn2();
            fillColumn3();
        } else if (column == column2) {
            fillColumn3();
        }
        if (listener == null) {
            return;
        }
        int p1 = column1.selected;
        int p2 = column2.selected;
        int p3 = column3.selected;
        T d1 = p1 < data1.size() ? data1.get(p1) : null;
        List<T> level2 = p1 < data2.size() ? data2.get(p1) : null;
        T d2 = level2 != null && p2 < level2.size() ? level2.get(p2) : null;
        List<List<T>> level3 = p1 < data3.size() ? data3.get(p1) : null;
        List<T> items3 = level3 != null && p2 < level3.size() ? level3.get(p2) : null;
        T d3 = items3 != null && p3 < items3.size() ? items3.get(p3) : null;
        listener.onOptionsSelected(p1, d1, p2, d2, p3, d3);
    }

    /** One column: visibleItems rows with the selected item in the middle. */
    static class WheelColumn extends View {
        private final OptionsPickerView<?> owner;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint rectPaint = new Paint();
        private final int touchSlop;
        private List<String> items = Collections.emptyList();
        int selected;
        int visibleItems = 5;
        int normalColor = 0xFF888888;
        int selectedColor = 0xFF333333;
        boolean drawSelectedRect;
        private float dragOffset;
        private float downY;
        private float lastY;
        private int startIndex;
        private boolean dragging;

        WheelColumn(Context context, OptionsPickerView<?> owner) {
            super(context);
            this.owner = owner;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                    context.getResources().getDisplayMetrics()));
        }

        void setItems(List<String> items, int selected) {
            this.items = items;
            this.dragOffset = 0;
            select(selected);
        }

        void select(int position) {
            selected = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
            invalidate();
        }

        void setVisibleItems(int count) {
            visibleItems = Math.max(1, count | 1);
            requestLayout();
        }

        void setTextSize(float px) {
            textPaint.setTextSize(px);
            requestLayout();
        }

        private float rowHeight() {
            return textPaint.getTextSize() * 2.2f;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = resolveSize((int) Math.ceil(rowHeight() * visibleItems), heightMeasureSpec);
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float row = rowHeight();
            float centerY = getHeight() / 2f;
            if (drawSelectedRect) {
                canvas.drawRect(0, centerY - row / 2, getWidth(), centerY + row / 2, rectPaint);
            }
            float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = selected + i;
                if (index < 0 || index >= items.size()) {
                    continue;
                }
                float y = centerY + i * row + dragOffset;
                boolean middle = Math.abs(y - centerY) < row / 2;
                textPaint.setColor(middle ? selectedColor : normalColor);
                canvas.drawText(fit(items.get(index)), getWidth() / 2f, y + baseline, textPaint);
            }
        }

        private String fit(String text) {
            float max = getWidth() - 4;
            if (max <= 0 || textPaint.measureText(text) <= max) {
                return text;
            }
            int n = textPaint.breakText(text, true, max - textPaint.measureText("…"), null);
            return text.substring(0, Math.max(0, n)) + "…";
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (items.isEmpty()) {
                return false;
            }
            float row = rowHeight();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = lastY = event.getY();
                    startIndex = selected;
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    dragOffset += event.getY() - lastY;
                    lastY = event.getY();
                    while (dragOffset > row / 2 && selected > 0) {
                        selected--;
                        dragOffset -= row;
                    }
                    while (dragOffset < -row / 2 && selected < items.size() - 1) {
                        selected++;
                        dragOffset += row;
                    }
                    dragOffset = Math.max(-row / 2, Math.min(row / 2, dragOffset));
                    invalidate();
                    return true;
                // Lifting the finger stops the column where it is. No velocity is tracked and
                // nothing flings on, unlike WheelPicker's WheelView.
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        int rows = Math.round((event.getY() - getHeight() / 2f) / row);
                        select(selected + rows);
                        performClick();
                    }
                    finishTurn();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    finishTurn();
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        private void finishTurn() {
            dragOffset = 0;
            invalidate();
            if (selected != startIndex) {
                playSoundEffect(SoundEffectConstants.CLICK);
                owner.onColumnTurned(this);
            }
        }
    }
}
