package com.symevik.remes.interfaces;

/**
 * Long press on an item in a grouped (title + items) list.
 */
public interface OnTitleItemLongClickListener {
    /**
     * position counts within the group at titlePosition, not across all groups.
     */
    void onItemLongClick(int titlePosition, int position);
}
