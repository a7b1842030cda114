/*
 * Serializable record of group id, user id, name, avatar, type and content strings; unlike most
 * siblings it does not extend BaseBean.
 */
package com.symevik.remes.ui.friend.bean;

import java.io.Serializable;

public class FlameBean implements Serializable {

    public String group_id;
    public String user_id;
    public String user_name;
    public String user_avatr;
    public String type;
    public String content;
}
