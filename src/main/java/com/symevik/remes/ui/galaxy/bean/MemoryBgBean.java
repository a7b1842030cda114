/*
 * Describes one background choice by its int res. A new instance is of type 0 and unselected.
 */
package com.symevik.remes.ui.galaxy.bean;

import java.io.Serializable;

public class MemoryBgBean implements Serializable {

    public int res;
    public int type = 0;//0:图片，1：颜色
    public boolean isSelected = false;//是否选中
}
