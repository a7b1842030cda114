package com.symevik.remes.interfaces;

/**
 * Tap on an item in a grouped (title + items) list: group index and item index.
 */
public interface OnTitleItemClickListener {
    /**
     * position counts within the group picked by titlePosition, not the whole list.
     */
    void onItemClick(int titlePosition, int position);
}
