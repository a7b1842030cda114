package com.symevik.remes.interfaces;

/**
 * Tap on the "invite" tile of a member grid.
 */
public interface OnInviteClickListener {
    /**
     * position identifies the invite tile within the member grid.
     */
    void onInviteClick(int position);
}
