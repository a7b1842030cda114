package com.symevik.remes.rich.handle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;

/**
 * Html.ImageGetter for the diary text: the source of an image is the path of a picture on the
 * device. The picture is decoded (sampled down when large) and sized to the width of the text
 * view it is shown in, keeping its aspect ratio.
 */
public class RichEditImageGetter implements Html.ImageGetter {

    private Context mContext;
    private TextView mTextView;

    public RichEditImageGetter(Context context, TextView textView) {
        this.mContext = context;
        this.mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        String path = source.startsWith("file://") ? source.substring("file://".length()) : source;
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        int maxWidth = maxWidth();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated yet for a large
        // picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while the halved width still fills the view; maxWidth is at
        // least 1, so the loop ends. Example: 4000 px wide into 1000 px gives sample 4 and a 1000
        // px bitmap.
        while (options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file is not a decodable image.
        if (bitmap == null || bitmap.getWidth() <= 0) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > maxWidth) {
            // Scales the height by the same ratio, in long to avoid overflow: 1200x900 into 1000
            // gives 1000x750.
            height = (int) ((long) height * maxWidth / width);
            width = maxWidth;
        }
        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        // Height is kept at least 1 so a very flat picture still has bounds.
        drawable.setBounds(0, 0, width, Math.max(height, 1));
        return drawable;
    }

    /**
     * Width available for a picture: the text view's inner width, or the screen width before the
     * view has been laid out.
     */
    private int maxWidth() {
        int padding = mTextView.getPaddingLeft() + mTextView.getPaddingRight();
        int width = mTextView.getWidth() - padding;
        if (width <= 0) {
            width = mContext.getResources().getDisplayMetrics().widthPixels - padding;
        }
        return Math.max(width, 1);
    }
}
