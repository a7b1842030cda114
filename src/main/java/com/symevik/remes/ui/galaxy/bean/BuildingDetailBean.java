/*
 * Wraps one BuildingDetailData record in data, with every field kept as a String. The inner class
 * is non-static, so building one directly needs an enclosing BuildingDetailBean instance.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class BuildingDetailBean extends BaseBean implements Serializable{

    public BuildingDetailData data;

    public class BuildingDetailData implements Serializable{

        public String id;
        public String name;
        public String avatr;
        public String created_at;
        public String epitaph;
        public String star_id;
        public String area;
        public String role_type;
    }
}
