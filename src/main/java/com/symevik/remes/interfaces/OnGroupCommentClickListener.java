package com.symevik.remes.interfaces;

/**
 * Like, reply and option buttons of a comment row.
 */
public interface OnGroupCommentClickListener {
    /**
     * All three take the position of the comment row in the list.
     */
    void onZanClick(int position);
    void onReplyClick(int position);
    void onOptionClick(int position);
}
