/*
 * One flower purchase option, with price and count kept as strings and a local isSelected flag
 * that starts false.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class BuyFlowerBean extends BaseBean implements Serializable {
    public String price;
    public String missing_price;
    public String flower_num;

    public boolean isSelected = false;
}
