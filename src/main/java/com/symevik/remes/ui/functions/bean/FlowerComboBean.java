/*
 * Response listing flower bundles. Each bundle refers to a flower_id and carries a count, unit
 * price, coin amount and total price, all as strings, plus an isSelected flag that starts false.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class FlowerComboBean extends BaseBean implements Serializable {
    public List<FlowerComboData> data;

    public class FlowerComboData implements Serializable {
        public String id;
        public String flower_id;
        public String num;
        public String price;
        public String acoin;
        public String total_price;

        public boolean isSelected = false;
    }
}
