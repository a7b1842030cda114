/*
 * Captures the activity's whole window into a bitmap one eighth of its size and hands it to
 * FastBlurUtil.doBlur with radius 8, returning the result for use as a background. It returns null
 * until the window has been laid out.
 */
package com.symevik.remes.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把当前页面截图并模糊，作为背景
 */
public class FastBlurUtils {

    //截图缩小倍数
    private static final int SCALE = 8;
    //模糊半径
    private static final int RADIUS = 8;

    /**
     * 当前页面的模糊截图；页面尚未布局时返回 null
     */
    public static Bitmap getBlurBackgroundDrawer(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The floor of 1 keeps createBitmap from getting a zero size. The canvas scale maps
        // full-size drawing onto the small bitmap: a 1080x1920 window gives a 135x240 bitmap and a
        // factor of 0.125 each way.
        int w = Math.max(width / SCALE, 1);
        int h = Math.max(height / SCALE, 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) w / width, (float) h / height);
        decorView.draw(canvas);
        return FastBlurUtil.doBlur(bitmap, RADIUS, true);
    }
}
