package com.symevik.remes.interfaces;

/**
 * Tap on "update now" in the version dialog.
 */
public interface OnUpdateClickListener {
    /**
     * No arguments, so the implementer must keep whatever the update needs.
     */
    void onUpdateClick();
}
