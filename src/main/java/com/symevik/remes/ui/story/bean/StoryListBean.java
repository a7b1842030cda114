/*
 * Models a story-list page: the BaseBean status plus a list of StoryData. StoryListFragment
 * appends each page to its adapter list and edits these objects in place.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class StoryListBean extends BaseBean implements Serializable {

    public List<StoryData> data;//对应data

    /*-----------------内部类开始-----------------*/
    public static class StoryData implements Serializable {
        public String comments;
        public String cate_id;
        public String type;
        public String title;
        /**
         * A count stored as a string. StoryListFragment parses it with Integer.parseInt to add or
         * remove one candle.
         */
        public String candles;
        public String movings;
        public String img_url;
        public String created_at;
        public String video_url;
        public String content;//对应content
        public String movings_type;//对应movings_type
        public String commets_type;//对应commets_type
        /**
         * "1" means the user has lit a candle on this story. StoryListFragment treats any other
         * value as unlit and writes "2" when a candle is cancelled.
         */
        public String candles_type;//对应candles_type
        /**
         * The key StoryListFragment passes to the detail screen and to the candle request.
         */
        public String story_id;//对应story_id
        public String pageviews;//对应pageviews
    }
}
