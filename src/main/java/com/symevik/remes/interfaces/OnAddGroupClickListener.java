package com.symevik.remes.interfaces;

/**
 * Tap on the "join" button of a group row.
 */
public interface OnAddGroupClickListener {
    /**
     * position identifies the group row whose "join" button was tapped.
     */
    void onAddGroupClick(int position);
}
