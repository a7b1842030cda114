// Stand-in for CombineBitmap's DingLayoutManager (com.othershe.combinebitmap.layout): lays out up
// to four images in a square the DingTalk way: one fills it, two side by side, three as one half
// plus two quarters, four as a 2x2 grid. Each image is centre-cropped; a missing one is grey.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class DingLayoutManager {

    private static final int EMPTY_COLOR = 0xFFCCCCCC;

    public Bitmap combineBitmap(int size, int gap, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int count = Math.min(bitmaps.length, 4);
        float half = (size - gap) / 2f;
        float far = half + gap;
        RectF[] cells;
        switch (count) {
            case 0:
                return result;
            case 1:
                cells = new RectF[]{new RectF(0, 0, size, size)};
                break;
            case 2:
                cells = new RectF[]{new RectF(0, 0, half, size), new RectF(far, 0, size, size)};
                break;
            case 3:
                cells = new RectF[]{new RectF(0, 0, half, size), new RectF(far, 0, size, half),
                        new RectF(far, far, size, size)};
                break;
            default:
                cells = new RectF[]{new RectF(0, 0, half, half), new RectF(far, 0, size, half),
                        new RectF(0, far, half, size), new RectF(far, far, size, size)};
                break;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < count; i++) {
            drawCropped(canvas, bitmaps[i], cells[i], paint);
        }
        return result;
    }

    private static void drawCropped(Canvas canvas, Bitmap bitmap, RectF cell, Paint paint) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            paint.setColor(EMPTY_COLOR);
            canvas.drawRect(cell, paint);
            return;
        }
        float cellRatio = cell.width() / cell.height();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Rect src;
        if ((float) bw / bh > cellRatio) {
            int w = Math.max(1, Math.round(bh * cellRatio));
            int left = (bw - w) / 2;
            src = new Rect(left, 0, left + w, bh);
        } else {
            int h = Math.max(1, Math.round(bw / cellRatio));
            int top = (bh - h) / 2;
            src = new Rect(0, top, bw, top + h);
        }
        canvas.drawBitmap(bitmap, src, cell, paint);
    }
}
