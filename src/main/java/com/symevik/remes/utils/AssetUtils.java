/*
 * Reads a whole text file from the app's assets into a String. The bytes are gathered first and
 * decoded as UTF-8 only at the end, so a multi-byte character split across two 4096-byte reads is
 * not broken.
 */
package com.symevik.remes.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 中的文本
 */
public class AssetUtils {

    /**
     * 读取 assets 下的文本文件（UTF-8）；读取失败返回空字符串
     */
    public static String loadStringAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset also yields the empty string, so callers cannot tell a failure from
            // an empty file.
            return "";
        } finally {
            // Errors on close are ignored, so they cannot replace the result already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
