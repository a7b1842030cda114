package com.symevik.remes.interfaces;

/**
 * Tap on the like button of a list item.
 */
public interface OnItemZanClickListener {
    /**
     * position identifies the item whose like button was tapped.
     */
    void onItemZanClick(int position);
}
