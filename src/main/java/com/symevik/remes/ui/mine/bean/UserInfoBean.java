/*
 * Holds a user profile: BaseBean's fields plus one data object. Every field in it is a String,
 * counts and flags included, so a reader must parse numeric values. It covers profile text,
 * counts, identity and contact details, notice settings and a usertoken.
 */
package com.symevik.remes.ui.mine.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class UserInfoBean extends BaseBean implements Serializable {
    public UserInfoData data;

    /**
     * A non-static inner class, so each instance is tied to an enclosing UserInfoBean.
     */
    public class UserInfoData implements Serializable {
        public String id;
        public String code;
        public String account;
        public String name;
        public String avatr;
        public String gender;
        public String acoin;
        public String integral;
        public String flower_count;
        public String area;
        public String introduction;
        public String moving_count;
        public String star_count;
        public String identity_status;
        public String identity_idNo;
        public String mobile;
        public String email;
        public String brithday;
        public String created_at;
        public String updated_at;
        public String is_open;
        public String weachat;
        public String usertoken;
        public String center_bg;
        public String notice_all_type;
        public String notice_system_type;
        public String notice_star_type;
        public String relation_type;

        //identity_name：实名认证真实名字
        public String identity_name;
    }
}
