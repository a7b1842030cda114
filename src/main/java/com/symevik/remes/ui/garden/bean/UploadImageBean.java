/*
 * Response wrapper that adds a list of strings as its data to the base fields.
 */
package com.symevik.remes.ui.garden.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class UploadImageBean extends BaseBean implements Serializable {

    public List<String> data;

}
