package com.symevik.remes.interfaces;

/**
 * Flower and candle buttons of a galaxy row.
 */
public interface OnGalaxyOptionClickListener {
    /**
     * Same row position for both buttons; no views are passed, unlike
     * OnGalaxyOptionClickListener2.
     */
    void onGalaxyFlowerClick(int position);
    void onGalaxyCandleClick(int position);
}
