/*
 * Supplies the directory where the app stores pictures, generates timestamped random file names,
 * and writes bitmaps as PNG files. PHOTO_DIR is computed once, when the class is first loaded, so
 * its location depends on whether RemesApp.getContext() already returns a context at that moment.
 * PhotoUtils uses both PHOTO_DIR and getCharacterAndNumber when copying content into a file.
 */
package com.symevik.remes.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.symevik.remes.application.RemesApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 图片保存
 */
public class PictureUtils {

    /**
     * 图片保存目录：应用外部存储的 Pictures 目录（不可用时为缓存目录）
     */
    public static final String PHOTO_DIR = initPhotoDir();

    /**
     * One generator is shared by all file-name calls.
     */
    private static final Random RANDOM = new Random();

    /**
     * Prefers the app-specific external Pictures directory, then a "pictures" folder under the
     * cache directory, then a folder under the JVM temp directory when there is no context yet.
     * The directory is created if missing, and its absolute path is returned either way.
     */
    private static String initPhotoDir() {
        File dir = null;
        Context context = RemesApp.getContext();
        if (context != null) {
            dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getCacheDir(), "pictures");
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "remes_pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 生成图片文件名：时间 + 随机字母数字
     */
    public static String getCharacterAndNumber() {
        // Produces 17 digits of time down to milliseconds followed by 4 characters drawn from 36
        // letters and digits, 21 characters in all. Names made in the same millisecond differ only
        // in the random suffix.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(time);
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 把 Bitmap 以 PNG 保存到文件
     */
    public static void saveMyBitmap(Bitmap bitmap, File file) {
        // Null input does nothing. Write errors are printed rather than thrown, so the caller
        // cannot tell whether the file was written.
        if (bitmap == null || file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
