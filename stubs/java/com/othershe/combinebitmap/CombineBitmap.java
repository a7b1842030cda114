// Stand-in for the CombineBitmap library (com.othershe.combinebitmap): a builder that loads the
// given image urls with Universal-Image-Loader on a background thread, combines them with the
// layout manager into one square bitmap and hands it to the progress listener on the main thread.
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

public class CombineBitmap {

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private DingLayoutManager layoutManager = new DingLayoutManager();
        private int size;
        private int gap;
        private String[] urls = new String[0];
        private OnProgressListener listener;

        Builder(Context context) {
            this.size = (int) (56 * context.getResources().getDisplayMetrics().density);
        }

        public Builder setLayoutManager(DingLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined square bitmap, in pixels. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /** Space between the images, in pixels. */
        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        public Builder setUrls(String... urls) {
            this.urls = urls == null ? new String[0] : urls;
            return this;
        }

        public Builder setOnProgressListener(OnProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public void build() {
            if (listener != null) {
                listener.onStart();
            }
            final String[] sources = urls.clone();
            final int side = size;
            final int space = gap;
            final DingLayoutManager manager = layoutManager;
            final OnProgressListener callback = listener;
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap[] bitmaps = new Bitmap[sources.length];
                    for (int i = 0; i < sources.length; i++) {
                        bitmaps[i] = load(sources[i]);
                    }
                    final Bitmap combined = manager.combineBitmap(side, space, bitmaps);
                    if (callback != null) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(combined);
                            }
                        });
                    }
                }
            }, "CombineBitmap").start();
        }

        private static Bitmap load(String url) {
            if (url == null || url.isEmpty()) {
                return null;
            }
            try {
                return ImageLoader.getInstance().loadImageSync(url);
            } catch (RuntimeException e) {
                // ImageLoader not set up or the image could not be read: the tile stays blank.
                return null;
            }
        }
    }
}
