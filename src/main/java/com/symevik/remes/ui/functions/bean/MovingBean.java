/*
 * Response listing story records with title, img_url, content, the pageviews, comments, movings
 * and candles counters, type, video_url and cate_id, all strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class MovingBean extends BaseBean implements Serializable {
    public List<MovingData> data;

    /**
     * Has the same fields as StoryFootData but lacks its isSelected and isCanOption flags, so
     * StoryFootAdapter cannot take this type directly.
     */
    public class MovingData implements Serializable {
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
    }
}
