/*
 * Holds search result entries in data. Each entry has plain fields (id, name, avatr, mobile) and
 * user_-prefixed fields side by side, so callers must choose which set to read.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class SearchFriendBean extends BaseBean implements Serializable {

    public List<SearchFriendData> data;

    public class SearchFriendData implements Serializable {
        public String id;
        public String name;
        public String avatr;
        public String user_name;
        public String user_avatr;
        public String user_mobile;
        public String mobile;
        public String user_id;
        public String index;
        public String relation_type;
        public String in_group;
        public String relation;

        /**
         * These are the same three selection flags as FriendBean.FriendData, all starting false
         * and set only from outside.
         */
        public boolean isSelected = false;
        public boolean isHasInGroup = false;
        public boolean isInRelation = false;
    }

}
