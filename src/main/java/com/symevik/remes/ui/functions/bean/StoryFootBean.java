/*
 * Response listing the story records that StoryFootAdapter renders as rows. The adapter reads
 * img_url, title, pageviews, comments, created_at and video_url from each one.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class StoryFootBean extends BaseBean implements Serializable {
    public List<StoryFootData> data;

    public class StoryFootData implements Serializable {
        public String story_id;
        public String title;
        public String created_at;
        public String img_url;
        public String content;
        public String pageviews;
        public String comments;
        public String movings;
        public String candles;
        public String type;
        public String video_url;
        public String cate_id;

        /**
         * Local flags, false on creation. isCanOption makes the adapter show the check icon, and
         * isSelected picks the checked or unchecked image.
         */
        public boolean isSelected = false;
        public boolean isCanOption = false;
    }
}
