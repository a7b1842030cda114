/*
 * Holds search result groups in data, each with id, group name, a user id and name, and a list of
 * user entries.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GroupSearchBean extends BaseBean implements Serializable {

    public List<GroupSearchData> data;

    public static class GroupSearchData implements Serializable {
        public String id;
        public String group_name;
        public String user_id;
        public String user_name;
        /**
         * Elements use this class's own inner UserData, so each one needs an enclosing
         * GroupSearchBean.
         */
        public List<UserData> users;
    }

    public class UserData implements Serializable {
        public String id;
        public String name;
        public String avatr;
    }
}
