/*
 * Serializable holder of one contact's names, ids, avatar, phone numbers and family marker, plus
 * an invite flag.
 */
package com.symevik.remes.ui.friend.bean;

import java.io.Serializable;

public class ContactBean implements Serializable {

    public String name;

    public String user_name;
    public String user_avatr;
    public String user_id;
    public String mobile;
    public String telPhone;
    public String is_family;

    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean is_invite = false;
}
