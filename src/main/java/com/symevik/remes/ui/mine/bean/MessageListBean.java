/*
 * Carries a notice list: DynamicFragment parses its getList reply into this, checks code, and
 * appends the data rows to its list. For each row, star_point or scene picks the screen a tap
 * opens, using ids such as star_id, garden_id, article_id and comment_id.
 */
package com.symevik.remes.ui.mine.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class MessageListBean extends BaseBean implements Serializable {
    public List<MessageData> data;

    public class MessageData implements Serializable{
        public String id;
        public String from_user_id;
        public String from_user_name;
        public String from_user_avatr;
        public String scene;
        public String star_id;
        public String star_name;
        public String star_avatr;
        public String garden_id;
        public String article_id;
        public String comment_id;
        public String star_point;
        public String type;
        public String content;
        public String is_read;
        public String created_at;
    }
}
