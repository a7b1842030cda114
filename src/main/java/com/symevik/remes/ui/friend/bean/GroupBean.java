/*
 * Holds group entries in data, each with an id, group name, a user id and name, and a list of
 * UserData entries with id, name and avatar.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GroupBean extends BaseBean implements Serializable {

    public List<GroupData> data;

    public class GroupData implements Serializable {
        public String id;
        public String group_name;
        public String user_id;
        public String user_name;
        /**
         * Uses the UserData declared in this class; GroupHotBean reuses this same type for its
         * lists.
         */
        public List<UserData> users;
    }

    public class UserData implements Serializable {
        public String id;
        public String name;
        public String avatr;
    }
}
