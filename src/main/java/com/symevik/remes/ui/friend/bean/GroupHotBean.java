/*
 * Holds a list of group entries in data, each with group name, notice, a user id and name, an
 * is_member flag and a list of user entries.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GroupHotBean extends BaseBean implements Serializable {

    public List<GroupHotData> data;

    public static class GroupHotData implements Serializable {
        public String id;
        public String group_name;
        public String group_notice;
        public String user_id;
        public String user_name;
        public boolean is_member; //是否为群成员
        /**
         * The element type is GroupBean.UserData, not the UserData declared below, so code reading
         * these lists works with GroupBean's type.
         */
        public List<GroupBean.UserData> users;
    }

    public class UserData implements Serializable {
        public String id;
        public String name;
        public String avatr;
    }
}
