package com.symevik.remes.ui.story.bean;

import com.boredream.bdvideoplayer.bean.IVideoInfo;

import java.io.Serializable;

/**
 * The video a story detail page plays in its BDVideoView: the video url and its title.
 */
public class VideoDetailInfo implements IVideoInfo, Serializable {

    /**
     * Plain holders; nothing here checks title or videoPath for null or empty before the player
     * reads them.
     */
    public String title;
    public String videoPath;

    @Override
    public String getVideoTitle() {
        return title;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }
}
