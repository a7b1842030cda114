/*
 * Holds a list of entries in data with id, title, name, image strings, order, status, creation
 * time, an int res and an isChecked flag.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GroupSelectBgBean extends BaseBean implements Serializable {

    public List<GroupSelectBgData> data;

    public static class GroupSelectBgData implements Serializable {
        public String id;
        public String title;
        public String name;
        public String img_url;
        public String little_img;
        /**
         * The order is a string, so sorting by it compares text: "10" sorts before "9" unless
         * parsed.
         */
        public String order;
        public String status;
        public String created_at;
        public String big_img;
        public int res;
        /**
         * Starts false; nothing here keeps just one entry checked.
         */
        public boolean isChecked = false;
    }
}
