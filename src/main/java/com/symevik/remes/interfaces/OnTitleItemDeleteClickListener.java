package com.symevik.remes.interfaces;

/**
 * Tap on the delete button of an item in a grouped (title + items) list.
 */
public interface OnTitleItemDeleteClickListener {
    /**
     * titlePosition picks the group; position is the item within that group.
     */
    void onTitleItemDeleteClick(int titlePosition, int position);
}
