/*
 * Holds a list of GalaxyCommentData comments in data. Every field is a String, including the
 * praise flag and the praise count. A check on is_praise therefore compares text values, and
 * praise_counts must be parsed before any arithmetic.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GalaxyCommentListBean extends BaseBean implements Serializable {

    public List<GalaxyCommentData> data;

    public class GalaxyCommentData implements Serializable {
        public String id;
        public String user_name;
        public String created_at;
        public String user_id;
        public String content;
        public String user_avatr;
        public String is_praise;//是否点赞（1是，0否）
        public String praise_counts;//点赞数
    }
}
