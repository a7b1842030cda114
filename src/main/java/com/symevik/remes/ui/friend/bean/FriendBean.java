/*
 * Holds friend entries in data and defines FriendTitleBean, which groups FriendData entries under
 * a title string. The three boolean fields on each entry are mutable state with no logic here.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class FriendBean extends BaseBean implements Serializable {

    public List<FriendData> data;

    public class FriendData implements Serializable {
        public String id;
        public String name;
        public String avatr;
        public String mobile;
        public String identity;
        public String index;
        public String is_family;
        public String relation_type;
        public String in_group;
        public String relation;

        /**
         * These three flags start false, and nothing in this class sets them.
         */
        public boolean isSelected = false;
        public boolean isHasInGroup = false;
        public boolean isInRelation = false;
    }

    /**
     * Static nested, so it can be created without a FriendBean, though its FriendData elements are
     * inner instances that each need one.
     */
    public static class FriendTitleBean implements Serializable {
        public String title;
        public List<FriendData> friendList;
    }
}
