package com.symevik.remes.interfaces;

/**
 * Tap on the "add" button of a person row (agree / send a friend request).
 */
public interface OnAddFriendClickListener {
    /**
     * position identifies the row whose "add" button was tapped.
     */
    void onAddFriendClick(int position);
}
