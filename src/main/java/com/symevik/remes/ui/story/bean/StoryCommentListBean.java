/*
 * Models a comment-list response: the status fields from BaseBean plus a list of StoryCommentData.
 * Related comment shapes live here as inner classes, for use by other beans and screens. All
 * fields are public and counts are kept as strings, so callers must parse them before doing
 * arithmetic.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;

import java.io.Serializable;
import java.util.List;

public class StoryCommentListBean extends BaseBean implements Serializable {

    public List<StoryCommentData> data;//对应data数据
    /*-------------内部类开始------------*/

    /**
     * 评论列表内容
     */
    public class SubCommentData implements Serializable {
        public String id;//对应id
        public String user_id;	//对应user_id
        /**
         * is_praise is a boolean here but a String in StoryCommentData.
         */
        public boolean is_praise;//对应is_praise
        public String praise_num;//对应praise_num
        public String user_avatr;//对应user_avatr
        public String content;//对应content
        public String user_name;	//对应user_name
        public String created_at;//对应created_at
        public String article_id;//对应article_id
        public String article_comment_id;//对应article_comment_id
        public String diff_days;//对应diff_days
        public String name;//对应name
        public String parent_id;//对应parent_id
        public String create_at;//对应create_at
        public String commet_at;	//对应commet_at
        public String commet_reply_count;//对应commet_reply_count
        public String avatr;//对应avatr
        public String user_avatar;//对应user_avatar
        /**
         * Replies come as two separate GalaxyDetailBean.ReplyData lists, commet_reply and
         * children.
         */
        public List<GalaxyDetailBean.ReplyData> commet_reply;//对应commet_reply
        public String praise_count;	//对应praise_count
        public List<GalaxyDetailBean.ReplyData> children;//对应children
    }

    /**
     * A top-level comment with share, comment and praise counts, all as strings.
     */
    public class StoryCommentData implements Serializable {
        public String content;
        public String created_at;
        public String user_id;
        public String id;
        public String share_num;
        public String is_praise;
        public String user_avatr;
        public String comment_num;
        public String praise_counts;
        public String user_name;
    }

    /**
     * Wraps a single StoryCommentData with its own BaseBean status fields.
     */
    public class StoryCommentDetailData extends BaseBean implements Serializable {
        public StoryCommentData data;
    }
}
