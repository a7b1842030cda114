/*
 * Response listing flower types with name, introduction, two image addresses and flower_num. The
 * int fields res_mine and res_desc sit alongside these and default to 0.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class MyFlowerBean extends BaseBean implements Serializable {
    public List<MyFlowerData> data;

    public static class MyFlowerData implements Serializable {
        public String id;
        public String name;
        public String introduction;
        public String img_for_user_url;
        public String img_for_star_url;
        public String flower_num;

        public int res_mine;
        public int res_desc;
    }
}
