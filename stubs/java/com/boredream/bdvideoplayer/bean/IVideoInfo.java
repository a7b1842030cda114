// Stand-in for BDVideoPlayer's IVideoInfo (com.boredream.bdvideoplayer.bean): what
// BDVideoView.startPlayVideo plays; the app's VideoDetailInfo implements it.
package com.boredream.bdvideoplayer.bean;

public interface IVideoInfo {
    String getVideoTitle();

    String getVideoPath();
}
