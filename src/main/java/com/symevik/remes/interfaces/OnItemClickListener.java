package com.symevik.remes.interfaces;

/**
 * Tap on a list item.
 */
public interface OnItemClickListener {
    /**
     * position is the index of the tapped item in the list.
     */
    void onItemClick(int position);
}
