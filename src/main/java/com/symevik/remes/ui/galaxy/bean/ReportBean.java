/*
 * Carries a report type and name as Strings, on top of whatever BaseBean holds.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class ReportBean extends BaseBean implements Serializable{

    public String type;
    public String name;
}
