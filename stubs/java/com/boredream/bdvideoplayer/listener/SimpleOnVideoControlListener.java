// Stand-in for BDVideoPlayer's SimpleOnVideoControlListener (com.boredream.bdvideoplayer.listener):
// an OnVideoControlListener whose methods do nothing until overridden.
package com.boredream.bdvideoplayer.listener;

public class SimpleOnVideoControlListener implements OnVideoControlListener {
    @Override
    public void onBack() {
    }

    @Override
    public void onFullScreen() {
    }

    @Override
    public void onRetry(int errorType) {
    }
}
