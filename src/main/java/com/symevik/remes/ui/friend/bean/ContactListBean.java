/*
 * Wraps a list of contact entries in the public data field of a BaseBean subclass.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class ContactListBean extends BaseBean implements Serializable {

    public List<ContactListData> data;

    /**
     * As a non-static inner class, each item can only be created with an enclosing ContactListBean
     * and keeps a hidden reference to it.
     */
    public class ContactListData implements Serializable {
        public String user_name;
        public String user_avatr;
        public String user_id;
        public String mobile;
        public String is_family;
    }
}
