/*
 * Response listing help requests. Each has title, type, content, target_amount and status, with
 * the creator's name, avatr and mobile, all as strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpBean extends BaseBean implements Serializable {
    public List<HelpData> data;

    /**
     * Static nested class, so entries can be created and serialized without an enclosing HelpBean.
     */
    public static class HelpData implements Serializable {
        public String id;
        public String user_id;
        public String title;
        public String type;
        public String content;
        public String target_amount;
        public String status;
        public String created_at;
        public String name;
        public String avatr;
        public String mobile;
    }
}
