package com.symevik.remes.interfaces;

/**
 * Selection (check) of a list item.
 */
public interface OnItemSelectListener {
    /**
     * position identifies the item being selected or checked in the list.
     */
    void onItemSelect(int position);
}
