/*
 * Models a story-detail response: one StoryDetailData holding the story's title, content, media
 * links, its comments and its linked people. The comments reuse GalaxyDetailBean.CommentData. Each
 * person is a StarData carrying dates, places, avatar and epitaph.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;

import java.io.Serializable;
import java.util.List;

public class StoryDetailBean extends BaseBean implements Serializable {

    public StoryDetailData data;//对应data数据

    /*-------------内部类开始------------*/
    public class StoryDetailData implements Serializable {
        /**
         * Comments reuse the galaxy detail comment type instead of a type defined here.
         */
        public List<GalaxyDetailBean.CommentData> article_commets;//对应article_commets数据
        public List<StarData> article_stars;//对应article_stars
        public String id;//对应id
        public String content;//对应content
        public String created_at;//对应created_at
        public String title;//对应title
        public String img_url;//对应img_url
        public String video_url;//对应video_url
    }

    /**
     * Static, so it can be created without a StoryDetailBean instance.
     */
    public static class StarData implements Serializable {
        public String dateOfBirth;//对应dateOfBirth
        public String placeOfDeath;//对应placeOfDeath
        public String placeOfBirth;//对应placeOfBirth
        public String dateOfDeath;//对应dateOfDeath
        public String name;//对应name
        public String avatr;//对应avatr
        public String id;//对应id
        public String epitaph;//对应epitaph
        /**
         * type starts at 1 on construction, and it is the only field here with a default.
         */
        public int type = 1;
    }


}
