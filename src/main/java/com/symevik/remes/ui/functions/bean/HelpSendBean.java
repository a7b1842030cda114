/*
 * One selectable money amount, held as a string, with a local isSelected flag that starts false.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class HelpSendBean extends BaseBean implements Serializable {
    public String money;

    public boolean isSelected = false;
}
