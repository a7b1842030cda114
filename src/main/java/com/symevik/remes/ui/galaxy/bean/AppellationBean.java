/*
 * Carries a name and a selection flag that starts false, on top of whatever BaseBean holds.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class AppellationBean extends BaseBean implements Serializable{

    public String name;
    public boolean isSelected = false;
}
