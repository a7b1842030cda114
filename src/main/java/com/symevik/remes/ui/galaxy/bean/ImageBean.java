/*
 * Describes one image. type starts at 1, so a new ImageBean counts as local until the field is
 * changed.
 */
package com.symevik.remes.ui.galaxy.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageBean implements Serializable{
    public String id;//用于标记是哪一项
    public String path;//用于展示
    public int type = 1;//0:网络图片，1：本地图片
    public Bitmap bitmap;//用于上传
}
