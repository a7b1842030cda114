package com.symevik.remes.interfaces;

/**
 * Tap on the comment count / comment entry of a row.
 */
public interface OnCommentListClickListener {
    /**
     * position identifies the row whose comments should be opened.
     */
    void onCommentListClick(int position);
}
