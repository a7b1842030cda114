/*
 * Holds a list of FlowerData items in data. Each item mixes String fields with the int fields res,
 * res_desc and res_mine. It also has a selection flag that starts false. The inner class is
 * non-static, so creating an item directly needs an enclosing FlowerListBean.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class FlowerListBean extends BaseBean implements Serializable {

    public List<FlowerData> data;

    public class FlowerData implements Serializable{

        public String id;
        public String name;
        public String flower_num;
        public int res;
        public String introduction;
        public int res_desc;
        public String img_for_star_url;
        public int res_mine;
        public String img_for_user_url;
        public String unit;

        public boolean isSelected = false;//是否选中
    }
}
