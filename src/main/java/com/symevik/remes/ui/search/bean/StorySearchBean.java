/*
 * Holds one story search response: BaseBean's fields plus a list of records whose fields are all
 * strings.
 */
package com.symevik.remes.ui.search.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class StorySearchBean extends BaseBean implements Serializable {
    public List<StorySearchData> data;

    public class StorySearchData implements Serializable {
        public String article_id;
        public String user_id;
        public String cate_id;
        public String title;
        public String img_url;
        public String content;
        public String is_open;
        /**
         * StorySearchAdapter shows comments and pageviews unchanged as text, and formats
         * created_at with TimeUtil.
         */
        public String comments;
        public String status;
        public String pageviews;
        public String movings;
        public String candles;
        public String type;
        public String story_id;
        public String video_url;
        public String created_at;
        public String is_family;
    }
}
