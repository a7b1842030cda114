/*
 * Encodes a bitmap as JPEG bytes for a WeChat thumbnail, re-encoding at lower quality until the
 * output fits in 32KB.
 */
package com.symevik.remes.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    //微信缩略图不能超过 32KB
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /**
     * Bitmap 转为 JPEG 字节数组，质量逐步降低直到不超过 32KB
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Quality steps from 100 through 90 and so on down to 10, so there are at most nine
        // re-encodes; if quality 10 is still over 32KB, that output is returned as is.
        while (output.size() > MAX_THUMB_BYTES && quality > 10) {
            quality -= 10;
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        return output.toByteArray();
    }
}
