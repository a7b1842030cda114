/*
 * Response for one help request's detail: target_amount and current_amount as strings, explain and
 * content texts, a help_times count and a list of image strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpDetailBean extends BaseBean implements Serializable {
    public HelpDetailData data;

    public class HelpDetailData implements Serializable {
        public String id;
        public String title;
        public String target_amount;
        /**
         * Both amounts are strings, so they must be parsed before computing progress, for example
         * 30 of 100.
         */
        public String current_amount;
        public String explain;
        public String content;
        public String help_times;
        public List<String> images;
    }
}
