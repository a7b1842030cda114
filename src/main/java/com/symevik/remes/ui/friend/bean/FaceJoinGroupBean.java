/*
 * Carries one object in data holding just a group_id string; data stays null until assigned.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class FaceJoinGroupBean extends BaseBean implements Serializable {

    public FaceJoinGroupData data;

    public class FaceJoinGroupData implements Serializable {
        public String group_id;
    }
}
