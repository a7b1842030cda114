package com.symevik.remes.interfaces;

import android.widget.ImageView;

/**
 * Tap on a list item; the item image is passed along (e.g. for a shared-element transition).
 */
public interface OnItemClickListener2 {
    /**
     * imageView is the tapped item's picture view, passed with its position.
     */
    void onItemClick(int position, ImageView imageView);
}
