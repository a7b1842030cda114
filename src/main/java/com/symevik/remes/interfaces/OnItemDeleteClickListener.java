package com.symevik.remes.interfaces;

/**
 * Tap on the delete button of a list item.
 */
public interface OnItemDeleteClickListener {
    /**
     * position identifies the item whose delete button was tapped.
     */
    void onItemDeleteClick(int position);
}
