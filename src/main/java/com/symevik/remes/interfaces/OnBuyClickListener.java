package com.symevik.remes.interfaces;

/**
 * Tap on the "buy" button of a row.
 */
public interface OnBuyClickListener {
    /**
     * position identifies the row whose "buy" button was tapped.
     */
    void onBuyClick(int position);
}
