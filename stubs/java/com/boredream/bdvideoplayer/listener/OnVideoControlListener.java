// Stand-in for BDVideoPlayer's OnVideoControlListener (com.boredream.bdvideoplayer.listener): the
// player's back, full-screen and retry controls.
package com.boredream.bdvideoplayer.listener;

public interface OnVideoControlListener {
    void onBack();

    void onFullScreen();

    void onRetry(int errorType);
}
