/*
 * Models one galaxy's detail in data: profile fields, several *_type settings, and three embedded
 * lists of flowers, comments and family members. Comments hold their replies in ReplyData lists.
 * ReplyListBean reuses ReplyData for a separate reply list. Every value is a String, including the
 * counts.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GalaxyDetailBean extends BaseBean implements Serializable {

    public GalaxyDetailData data;

    public class GalaxyDetailData implements Serializable {

        public String id;
        public String status;
        public String name;
        public String gender;
        public String dateOfBirth;
        public String dateOfDeath;
        public String placeOfBirth;
        public String placeOfDeath;
        public String epitaph;
        public String bgm_id;
        public String avatr;
        public String read_type;
        public String flowers_type;
        public String candles_type;
        public String commet_type;
        public String role_type;
        public String recallingType;
        public String recallingPlace;
        public String recallingCoordinate;
        public String briefIntroduction;
        public String applys;

        /**
         * star_flowers_count and star_commets_count are separate fields. No code here ties them to
         * the sizes of their lists.
         */
        public List<FlowerData> star_flowers;
        public String star_flowers_count;
        public List<CommentData> star_commets;
        public String star_commets_count;
        public List<FamilyData> star_families;
    }

    public class FamilyData implements Serializable{

        public String user_id;
        public String user_avatr;
    }

    /**
     * This is a different class from FlowerListBean.FlowerData, though it has the same simple
     * name. This one holds only a user id and a user name.
     */
    public class FlowerData implements Serializable{

        public String user_id;
        public String user_name;
    }

    /**
     * Several fields come in pairs: user_avatr/user_avatar, create_at/created_at and
     * praise_num/praise_count. Replies also appear in both commet_reply and children. Nothing
     * links the two fields of a pair, so a reader must use whichever one is filled.
     */
    public class CommentData implements Serializable{

        public String id;
        public String user_name;
        public String user_avatr;
        public String user_id;
        public String user_avatar;
        public String name;
        public String create_at;
        public String created_at;
        public String commet_at;
        public String content;
        public String diff_days;
        public String praise_num;
        public String praise_count;
        public String is_praise;
        public String commet_reply_count;
        public List<ReplyData> commet_reply;
        public String article_comment_id;
        public List<ReplyData> children;
        public String article_id;
        public String parent_id;
        public String avatr;
    }

    /**
     * Unlike the other nested classes here, ReplyData is static, so it can be created without an
     * enclosing GalaxyDetailBean.
     */
    public static class ReplyData implements Serializable{

        public String id;
        public String content;
        public String user_name;
        public String user_avatr;
        public String user_id;
        public String user_avatar;
        public String created_at;
        public String diff_days;
        public String praise_num;
        public String praise_count;
        public String is_praise;
        public String article_comment_id;
        public String parent_id;
    }

    /**
     * This is a non-static inner class, so constructing it directly needs an enclosing
     * GalaxyDetailBean instance.
     */
    public class ReplyListBean extends BaseBean implements Serializable {
        public List<ReplyData> data;
    }
}
