/*
 * Carries one entry in data with id, title, little_img, big_img, order, status and created_at
 * strings, the same as GroupSelectBgData minus name, img_url, res and isChecked.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class GroupUserBgBean extends BaseBean implements Serializable {

    public GroupUserBgData data;

    public class GroupUserBgData implements Serializable {
        public String id;
        public String title;
        public String little_img;
        public String big_img;
        public String order;
        public String status;
        public String created_at;
    }
}
