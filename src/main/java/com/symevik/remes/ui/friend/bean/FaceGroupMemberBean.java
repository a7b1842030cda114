/*
 * Carries a list of member entries in data, each with a user id, name and avatar string.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class FaceGroupMemberBean extends BaseBean implements Serializable {

    public List<FaceGroupMemberData> data;

    /**
     * Inner class, so each member is tied to an enclosing FaceGroupMemberBean instance.
     */
    public class FaceGroupMemberData implements Serializable {
        public String user_id;
        public String user_name;
        public String user_avatr;
    }
}
