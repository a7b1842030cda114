/*
 * Response listing charge options, each with id, name, coin amount and total price as strings,
 * plus an isSelected flag.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class ChargeBean extends BaseBean implements Serializable {
    public List<ChargeData> data;

    /**
     * Non-static inner class, so each ChargeData keeps a reference to an enclosing ChargeBean and
     * needs one to be constructed.
     */
    public class ChargeData implements Serializable {
        public String id;
        public String name;
        public String acoin;
        public String total_price;

        public boolean isSelected = false;
    }
}
