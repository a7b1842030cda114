package com.symevik.remes.interfaces;

import android.widget.ImageView;

/**
 * Tap on the candle of a row; the candle image and its halo are passed so the caller can animate them.
 */
public interface OnCandleClickListener {
    /**
     * Both views belong to the row at position, so no lookup is needed to animate.
     */
    void onCandleClick(int position, ImageView candleView, ImageView circleView);
}
