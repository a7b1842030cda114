package com.symevik.remes.interfaces;

/**
 * Tap on the option ("...") button of a garden row.
 */
public interface OnGardenOptionClickListener {
    /**
     * position identifies the garden row whose option button was tapped.
     */
    void onGardenOption(int position);
}
