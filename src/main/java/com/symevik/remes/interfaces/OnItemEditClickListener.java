package com.symevik.remes.interfaces;

/**
 * Tap on the edit button of a list item.
 */
public interface OnItemEditClickListener {
    /**
     * position identifies the item whose edit button was tapped.
     */
    void onItemEditClick(int position);
}
