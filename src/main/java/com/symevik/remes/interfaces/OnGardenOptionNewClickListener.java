package com.symevik.remes.interfaces;

import android.widget.ImageView;

/**
 * Candle, share and option buttons of a garden row in the dynamic list.
 */
public interface OnGardenOptionNewClickListener {
    /**
     * Only the candle call passes views to animate; share and option pass just the row position.
     */
    void onGardenCandleOption(int position, ImageView candleView, ImageView circleView);
    void onGardenShareOption(int position);
    void onGardenOption(int position);
}
