/*
 * Encodes a bitmap as PNG and returns it as a Base64 string, or "" for null.
 */
package com.symevik.remes.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Bitmap 转为 Base64 字符串（PNG）
     */
    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Base64.DEFAULT inserts line breaks into the output, so the string spans several lines
        // for larger images.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
