/*
 * Holds people entries in data, each with id, name, avatar and relation_type strings plus an int
 * res.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GroupPeopleBean extends BaseBean implements Serializable {

    public List<GroupPeopleData> data;

    public static class GroupPeopleData implements Serializable {
        public String id;
        public String name;
        public String avatr;
        public String relation_type;
        /**
         * As a primitive int, it is 0 until assigned.
         */
        public int res;
    }

}
