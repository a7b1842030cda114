/*
 * Sets up process-wide services when the application starts: the preference helper, a Volley
 * request queue whose URLs pass through UrlRewriter, four image display presets, and the universal
 * image loader, whose network downloads are rewritten the same way. Other code reaches the
 * context, queue and presets through static members, so they hold values only after onCreate has
 * run. It also prepares window layout parameters for a floating overlay view and forwards theme
 * changes to BaseActivity.
 */
package com.symevik.remes.application;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.symevik.remes.R;
import com.symevik.remes.http.UrlRewriter;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.utils.SPHelper;

/**
 * 应用入口：初始化偏好设置、图片加载与网络请求队列
 */
public class RemesApp extends Application {
    // 页面标识
    public static int flag;
    // 图片显示配置
    public static DisplayImageOptions options;
    public static DisplayImageOptions avatar_options;
    public static DisplayImageOptions center_options;
    public static DisplayImageOptions diary_options;

    /**
     * Set in onCreate; getContext and getQueue return null if called before that.
     */
    private static Context context;
    private static RequestQueue queue;
    // 悬浮球窗口参数
    private WindowManager.LayoutParams myParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SPHelper.init(this);
        // HurlStack asks the rewriter for the URL before opening each connection, so every Volley
        // request goes to the rewritten address.
        queue = Volley.newRequestQueue(this, new HurlStack(new UrlRewriter()));
        options = build(R.mipmap.image_default);
        avatar_options = build(R.mipmap.image_default_avatar);
        center_options = build(R.mipmap.mine_default_bg);
        diary_options = build(R.mipmap.image_default);
        // options doubles as the loader default, so displayImage calls without their own options
        // still get the placeholder and both caches.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new RewritingImageDownloader(this))
                .build());
        // From API level O the platform only allows TYPE_APPLICATION_OVERLAY for overlays, while
        // older levels need TYPE_PHONE; choosing by SDK_INT keeps the floating view addable on
        // both.
        myParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        myParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE lets key input keep going to the window below the floating view.
        myParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        myParams.gravity = Gravity.LEFT | Gravity.TOP;
        myParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        myParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The same placeholder is shown while loading, for an empty URI and on failure; images are
     * cached in memory and on disk.
     */
    private static DisplayImageOptions build(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static Context getContext() {
        return context;
    }

    public static RequestQueue getQueue() {
        return queue;
    }

    public WindowManager.LayoutParams getMyParams() {
        return myParams;
    }

    /**
     * 主题切换后通知所有页面
     */
    public void notifyByThemeChanged() {
        BaseActivity.notifyAllThemeChanged();
    }

    /**
     * 图片地址同样指向 remes.server
     */
    private static class RewritingImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
        RewritingImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected java.io.InputStream getStreamFromNetwork(String imageUri, Object extra) throws java.io.IOException {
            // Only network fetches reach this method, so file, content and drawable URIs are
            // loaded by the base downloader unchanged.
            return super.getStreamFromNetwork(UrlRewriter.rewrite(imageUri), extra);
        }
    }
}
