/*
 * Carries one object in data whose only field is an unread count kept as a string.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class FriendApplyNumberBean extends BaseBean implements Serializable {

    public FriendApplyNumberData data;

    public class FriendApplyNumberData implements Serializable {
        /**
         * Parse before using it as a number, e.g. "3" gives 3; it is null until assigned.
         */
        public String unReadCount;
    }

}
