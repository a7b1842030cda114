package com.symevik.remes.interfaces;

/**
 * Long press on a list item.
 */
public interface OnItemLongClickListener {
    /**
     * position is the index of the long-pressed item in the list.
     */
    void onItemLongClick(int position);
}
