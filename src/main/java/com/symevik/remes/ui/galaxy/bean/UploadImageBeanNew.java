/*
 * Holds a list of UploadImageData entries in data. Each entry describes one image by name,
 * relative URL, size, width and height, all as Strings.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class UploadImageBeanNew extends BaseBean implements Serializable{

    public List<UploadImageData> data;

    public class UploadImageData implements Serializable{

        public String imgName;//图片名称
        public String imgUrl;//图片相对地址
        public String imgSize;//图片大小
        public String imgWidth;
        public String imgHeight;
    }
}
