/*
 * Starts the camera, gallery and crop activities with startActivityForResult, and turns the image
 * Uris they return into bitmaps or file paths. Callers supply the request codes and handle the
 * results themselves; takePicture and cropImageUri write into Uris the caller provides. getPath
 * resolves a Uri to a file path by querying the _data column of content providers. When a content
 * Uri yields no path, it copies the data into PictureUtils.PHOTO_DIR under a name from
 * PictureUtils.getCharacterAndNumber. The two bitmap readers differ: getBitmapFromUri decodes at
 * full size and returns null on failure, while getBitmapFormUri downsamples and throws.
 */
package com.symevik.remes.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图、裁剪及读取图片
 */
public class PhotoUtils {

    //读取相册/拍照图片时的最大边长
    private static final float MAX_SIDE = 800f;

    /**
     * 拍照，照片写入 imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From Android N the Uri passed as EXTRA_OUTPUT is a content Uri, so the camera app needs
        // read and write grants to store the photo there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // With EXTRA_OUTPUT set, the photo is written to imageUri rather than returned in the
        // result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册选图
     */
    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪图片
     *
     * @param orgUri      原图
     * @param desUri      裁剪结果
     * @param aspectX     宽比例
     * @param aspectY     高比例
     * @param width       输出宽
     * @param height      输出高
     * @param requestCode 请求码
     */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        // The crop action and its extras ("crop", "aspectX", "outputX", "return-data" and so on)
        // are plain strings, read by whichever app handles this action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant lets the cropping app open orgUri when it is a content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // return-data false, together with EXTRA_OUTPUT, asks for the cropped image to be written
        // to desUri instead of coming back as a bitmap in the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取 Uri 对应的图片，读取失败返回 null
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream can also return null when the data is not a decodable image, so callers
            // must check for null in either case.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取 Uri 对应的图片，按比例缩小到最大边长不超过 800 像素
     */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws FileNotFoundException, IOException {
        // The first pass reads only the image dimensions, without allocating pixels. It consumes
        // the stream, so a second stream is opened for the real decode.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream input = activity.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, bounds);
        } finally {
            if (input != null) {
                input.close();
            }
        }
        int sampleSize = 1;
        // Example: a 3200x2400 image gives longSide 3200 and sampleSize ceil(3200 / 800) = 4,
        // decoding to 800x600. A long side of 800 or less keeps sampleSize 1. If the bounds pass
        // fails, the dimensions stay negative and sampleSize stays 1.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longSide > MAX_SIDE) {
            sampleSize = (int) Math.ceil(longSide / MAX_SIDE);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = activity.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            // A null decode is turned into an IOException, so callers handle a single failure
            // path.
            if (bitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
            return bitmap;
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * 由相册返回的 Uri 得到图片文件路径
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document Uris from the system picker are resolved per provider authority; any document
        // Uri that no branch resolves ends at the null return below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                // Document ids here look like "primary:DCIM/a.jpg"; only the primary volume is
                // mapped, to the external storage root plus the part after the colon.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The downloads document id is parsed as a numeric row id; a non-numeric id yields
                // null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:123": the type picks the MediaStore table,
                // and the number is queried as _id.
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
            return null;
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri, null, null);
            // 提供者没有给出文件路径时，复制到图片目录
            return path != null ? path : copyToPhotoDir(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme also falls back to the Uri's path.
        return uri.getPath();
    }

    /**
     * Copies the Uri's content to a new file in PictureUtils.PHOTO_DIR and returns its absolute
     * path. It returns null if the stream cannot be opened or a read or write fails. The file name
     * is a timestamp plus random characters, with no extension.
     */
    private static String copyToPhotoDir(Context context, Uri uri) {
        File file = new File(PictureUtils.PHOTO_DIR, PictureUtils.getCharacterAndNumber());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed even when the copy failed, and a close error is ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Queries only the _data column and returns its value from the first row. No row, a missing
     * column or any query exception gives null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
