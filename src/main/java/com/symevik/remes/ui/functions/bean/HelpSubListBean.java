/*
 * Response listing help items with title and sub_title, name and avatr, type and type_id,
 * target_integral, status, content, explain and created_at, all strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpSubListBean extends BaseBean implements Serializable {
    public List<HelpSubListData> data;

    /**
     * Non-static inner class, so building an entry needs an enclosing HelpSubListBean instance.
     */
    public class HelpSubListData implements Serializable {
        public String id;
        public String title;
        public String name;
        public String type;
        public String avatr;
        public String target_integral;
        public String type_id;
        public String status;
        public String content;
        public String created_at;
        public String explain;
        public String sub_title;
    }
}
