/*
 * Holds one letter string and an isSelected flag that starts false.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class LetterBean extends BaseBean implements Serializable {

    public String letter;

    public boolean isSelected = false;
}
