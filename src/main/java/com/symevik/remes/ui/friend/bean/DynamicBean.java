/*
 * Holds a list of feed entries in data. Each entry combines the posting garden user, the star_
 * subject fields, three interaction flags and several counters.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class DynamicBean extends BaseBean implements Serializable {

    public List<DynamicData> data;

    /**
     * Static nested, so entries can be built and serialized without an enclosing DynamicBean,
     * unlike the inner data classes in most sibling beans.
     */
    public static class DynamicData implements Serializable {
        public String id;
        public String type;
        public String garden_user_id;
        public String garden_user_name;
        public String garden_user_avatar;

        public String star_user_id;
        public String star_user_name;
        public String star_user_avatar;
        public String star_avatar;
        public String candles_type;
        public String garden_content;
        /**
         * Like every reference field here, it stays null until assigned, so check it before
         * iterating.
         */
        public List<String> photos;
        public String created_at;

        /**
         * Primitive flags default to false when never assigned.
         */
        public boolean is_flower;
        public boolean is_praise;
        public boolean is_move;
        /**
         * Counters are strings, so arithmetic needs parsing first, e.g. "12" becomes 12 via
         * Integer.parseInt.
         */
        public String garden_comment_num;
        public String garden_candles_num;
        public String garden_share_num;

        public String star_name;
        public String star_placeOfBirth;
        public String star_dateOfBirth;
        public String star_dateOfDeath;
        public String star_epitaph;
        public String garden_days;
        public String star_flowers_num;
        public String star_pageview_num;
        public String star_candle_num;
    }
}
