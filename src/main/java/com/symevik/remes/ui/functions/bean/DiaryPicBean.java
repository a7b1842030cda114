/*
 * Response wrapping one picture entry: id, title, datetime, image_url, author and created_at, all
 * strings. The entry type is a non-static inner class tied to its enclosing bean.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class DiaryPicBean extends BaseBean implements Serializable {
    public DiaryPicData data;

    public class DiaryPicData implements Serializable {
        public String id;
        public String title;
        public String datetime;
        public String image_url;
        public String author;
        public String created_at;
    }
}
