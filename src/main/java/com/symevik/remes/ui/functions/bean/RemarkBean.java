/*
 * Response listing remarks linked to a star by star_id and star_name, with title, content, status
 * and created_at as strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class RemarkBean extends BaseBean implements Serializable {
    public List<RemarkData> data;

    public class RemarkData implements Serializable {

        public String id;
        public String star_id;
        public String star_name;
        public String title;
        public String content;
        public String status;
        public String created_at;

        /**
         * Both flags start false. They match the pair that StoryFootAdapter reads on StoryFootData
         * to show and check its selection icon.
         */
        public boolean isSelected = false;
        public boolean isCanOption = false;
    }
}
