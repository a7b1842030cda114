package com.symevik.remes.interfaces;

/**
 * Like and share buttons of a comment row.
 */
public interface OnCommentOptionClickListener {
    /**
     * Like and share both take the comment row's position in the list.
     */
    void onCommentZanClick(int position);
    void onCommentShareClick(int position);
}
