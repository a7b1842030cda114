/*
 * Response wrapping a single clock-in record, with the today and days values both held as strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class ClockinBean extends BaseBean implements Serializable {
    public ClockinData data;

    public class ClockinData implements Serializable {
        public String today;
        public String days;
    }
}
