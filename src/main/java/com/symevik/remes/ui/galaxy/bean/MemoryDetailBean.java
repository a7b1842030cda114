/*
 * Wraps one MemoryDetailData record in data, with every field a String. It adds updated_at to the
 * fields the list entries carry. The inner class is non-static, so building it directly needs an
 * enclosing MemoryDetailBean.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class MemoryDetailBean extends BaseBean implements Serializable{

    public MemoryDetailData data;

    public class MemoryDetailData implements Serializable{

        public String id;
        public String star_id;
        public String user_id;
        public String user_avatr;
        public String user_name;
        public String role_type;
        public String title;
        public String content;
        public String status;
        public String created_at;
        public String updated_at;
    }
}
