/*
 * Holds a list of MemoryData entries in data, with every field a String. MemoryData is static, so
 * entries can be built without an enclosing MemoryListBean.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class MemoryListBean extends BaseBean implements Serializable {

    public List<MemoryData> data;

    public static class MemoryData implements Serializable{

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
    }
}
