/*
 * Downloads an apk from a given url on a worker thread and installs it when the download
 * completes, while a horizontal progress dialog shows on the main thread. showDownloadDialog
 * builds and shows the dialog, then starts the thread that runs downloadApk. That thread reports
 * back only through mHandler messages for progress, finish and failure, so every dialog and
 * install step runs on the main looper. The cancel button sets the volatile cancelUpdate flag,
 * which the read loop checks before each chunk; a cancelled download deletes its partial file and
 * sends no message. installApk reads apkFile, which downloadApk sets before it sends a finish
 * message.
 */
package com.symevik.remes.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.symevik.remes.http.UrlRewriter;
import com.symevik.remes.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk of a new version with a progress dialog and then hands it to the package
 * installer. The file goes to the app's external files dir (Download), or its cache dir when
 * there is no external storage.
 */
public class UpdateManager {

    /**
     * Message codes sent from the download thread to mHandler; for DOWNLOADING, arg1 carries the
     * percentage.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAILED = 3;

    private Context mContext;
    private String downloadUrl;
    private File apkFile;
    private ProgressDialog progressDialog;
    /**
     * It is volatile because the dialog's button writes it on the main thread and the download
     * thread reads it.
     */
    private volatile boolean cancelUpdate = false;

    /**
     * The handler is bound to the main looper, so messages posted from the worker thread run where
     * the dialog may be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    // arg1 is 0 to 100, which matches the setMax(100) call in showDownloadDialog.
                    progressDialog.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    progressDialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAILED:
                    progressDialog.dismiss();
                    ToastUtils.showText(mContext, "下载失败，请稍后重试");
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context, String url) {
        this.mContext = context;
        this.downloadUrl = url;
    }

    /**
     * Shows the progress dialog and starts the download in a background thread.
     */
    public void showDownloadDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在更新");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Back presses and outside touches do not close the dialog, so the cancel button is the
        // only way out, and it also sets cancelUpdate.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before dismissing; the download thread stops at its next loop
                // check and deletes the partial file.
                cancelUpdate = true;
                dialog.dismiss();
            }
        });
        progressDialog.show();
        // Network I/O stays off the main thread; the dialog shown above is updated only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    private void downloadApk() {
        HttpURLConnection conn = null;
        try {
            // getExternalFilesDir returns null when external storage is unavailable, which is why
            // the internal cache dir is the fallback.
            File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = mContext.getCacheDir();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The FileOutputStream below overwrites any earlier file with the same name.
            apkFile = new File(dir, fileName(downloadUrl));

            // The request goes to the rewritten url, but the file name comes from the original
            // url.
            conn = (HttpURLConnection) new URL(UrlRewriter.rewrite(downloadUrl)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            // Any status other than 200, including redirects or 206, is treated as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
                return;
            }
            // getContentLength returns -1 when the server sends no length; progress updates are
            // then skipped and the bar stays at 0 until the download finishes.
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(apkFile);
            int count = 0;
            int lastProgress = -1;
            byte[] buf = new byte[8192];
            int numRead;
            try {
                // The cancel flag is checked before each read, so a cancel takes effect after at
                // most one 8 KB chunk or one read timeout.
                while (!cancelUpdate && (numRead = is.read(buf)) != -1) {
                    fos.write(buf, 0, numRead);
                    count += numRead;
                    if (length > 0) {
                        // Multiplying by 100L keeps the product in long arithmetic. For example,
                        // 30,000,000 of 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75,
                        // where int arithmetic would overflow. Only changed values are posted, so
                        // at most 101 progress messages are sent.
                        int progress = (int) (count * 100L / length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mHandler.obtainMessage(DOWNLOADING, progress, 0).sendToTarget();
                        }
                    }
                }
            } finally {
                fos.close();
                is.close();
            }
            // A cancelled download leaves a truncated file, so it is removed instead of installed.
            if (cancelUpdate) {
                apkFile.delete();
            } else {
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No failure toast is shown after a cancel, because the dialog is already gone.
            if (!cancelUpdate) {
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String fileName(String url) {
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // lastIndexOf returns -1 when there is no slash, so adding 1 keeps the whole string.
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.endsWith(".apk") ? name : "remes.apk";
    }

    /**
     * Opens the downloaded apk with the package installer.
     */
    private void installApk() {
        // Nothing is launched if the file was never set or no longer exists.
        if (apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed because mContext need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority string must match a provider declared in the manifest.
                uri = FileProvider.getUriForFile(mContext, "com.symevik.remes.fileprovider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (RuntimeException e) {
                // No FileProvider declared, or none of its paths covers the file
                uri = Uri.fromFile(apkFile);
            }
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
