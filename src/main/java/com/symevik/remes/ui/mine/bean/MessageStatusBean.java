/*
 * Holds BaseBean's fields plus a list of entries, each pairing a type with an is_open value, both
 * as strings.
 */
package com.symevik.remes.ui.mine.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class MessageStatusBean extends BaseBean implements Serializable {
    public List<MessageStatusData> data;

    public class MessageStatusData implements Serializable{
        public String type;
        public String is_open;
    }
}
