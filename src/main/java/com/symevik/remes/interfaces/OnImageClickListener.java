package com.symevik.remes.interfaces;

import android.widget.ImageView;

/**
 * Tap on one of the pictures of a row: row position, picture index and the picture view.
 */
public interface OnImageClickListener {
    /**
     * position picks the row, imagePosition the picture within it, imageView the picture tapped.
     */
    void onImageClick(int position, int imagePosition, ImageView imageView);
}
