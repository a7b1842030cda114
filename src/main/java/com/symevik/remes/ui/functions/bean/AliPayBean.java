/*
 * Response model that adds one string payload, data, to BaseBean.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class AliPayBean extends BaseBean implements Serializable {
    public String data;
}
