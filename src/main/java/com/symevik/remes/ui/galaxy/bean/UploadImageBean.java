/*
 * Carries one String in data, on top of whatever BaseBean holds.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class UploadImageBean extends BaseBean implements Serializable{

    public String data;
}
