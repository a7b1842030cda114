/*
 * Carries one object in data with a group's id, name, notice, remembrance, qr_code and identity
 * strings.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class GroupDetailBean extends BaseBean implements Serializable {

    public GroupDetailData data;

    public class GroupDetailData implements Serializable {
        public String id;
        public String name;
        public String notice;
        public String remembrance;
        public String qr_code;
        public String identity;
    }
}
