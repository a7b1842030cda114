/*
 * Holds a string imageUrl and an int resource id, imageRes, which defaults to 0 when it is not
 * set.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class HelperImageBean extends BaseBean implements Serializable {
    public String imageUrl;
    public int imageRes;
}
