/*
 * Turns an image Uri from the album into a file path, falling back to the Uri's own path whenever
 * no lookup result is available.
 */
package com.symevik.remes.rich.handle;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 富文本编辑用到的工具方法
 */
public class Utils {

    /**
     * 由相册返回的Uri得到图片的文件路径
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content Uris are looked up in the media store's data column; a null cursor or an empty
        // result falls back to uri.getPath(), and the cursor is closed on every return.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
