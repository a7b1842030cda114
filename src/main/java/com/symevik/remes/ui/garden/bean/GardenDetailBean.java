/*
 * Response model for one garden post. Its data holds the text, photo URLs, counters, author and
 * star fields, and the embedded comment list. GardenCommentData is the comment row shape, which
 * the comment list response and the comment adapter also use.
 */
package com.symevik.remes.ui.garden.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GardenDetailBean extends BaseBean implements Serializable {

    public GardenDetailData data;

    public static class GardenDetailData implements Serializable {

        public String id;

        public String status;

        public String content;

        public String[] photo_url;

        public String user_id;

        public String star_id;

        public String flowers;

        public String flowers_type;

        public String candles;

        public String candles_type;

        public String commets;

        public String shares;

        public String moving_type;

        public String pageviews;

        public String movings;

        public String created_at;

        public String user_name;

        public String star_name;

        public String user_avatr;

        public boolean star_is_visible;

        public String permission;

        public List<GardenCommentData> garden_commets;

    }

    public static class GardenCommentData implements Serializable {

        public String user_id;

        public String user_name;

        public String content;

        public String id;

        public String created_at;

        /**
         * The adapter shows this count when it is non-empty and falls back to praise_counts
         * otherwise.
         */
        public String praises_count;

        /**
         * The adapter treats "2" as not liked and any other non-empty value as liked.
         */
        public String is_praise;

        public String user_avatr;

        public String praise_counts;
    }
}
