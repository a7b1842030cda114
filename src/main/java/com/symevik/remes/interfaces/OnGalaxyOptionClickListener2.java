package com.symevik.remes.interfaces;

import android.widget.ImageView;

/**
 * Flower and candle buttons of a galaxy / garden row; the candle image and its halo are passed so the caller can animate them.
 */
public interface OnGalaxyOptionClickListener2 {
    /**
     * Candle comes first here and passes views; not interchangeable with
     * OnGalaxyOptionClickListener.
     */
    void onGalaxyCandleClick(int position, ImageView candleView, ImageView circleView);
    void onGalaxyFlowerClick(int position);
}
