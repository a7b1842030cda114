package com.symevik.remes.interfaces;

/**
 * Tap on the "add" button of an item in a grouped (title + items) list.
 */
public interface OnTitleAddFriendClickListener {
    /**
     * titlePosition picks the group; position counts within that group, not the whole list.
     */
    void onTitleAddFriendClick(int titlePosition, int position);
}
