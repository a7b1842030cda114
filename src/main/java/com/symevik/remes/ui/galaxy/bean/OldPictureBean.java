/*
 * Holds a list of OldPictureData images in data. Each image has String metadata (name, size, URL,
 * width, height) and a Bitmap field. isChecked and isEditable both start false. Width and height
 * are Strings, so sizing code must parse them.
 */
package com.symevik.remes.ui.galaxy.bean;

import android.graphics.Bitmap;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class OldPictureBean extends BaseBean implements Serializable {

    public List<OldPictureData> data;

    public class OldPictureData implements Serializable{

        public Bitmap bmp;
        public String id;
        public String star_id;
        public String upload_user_id;
        public String imgName;
        public String imgSize;
        public String imgUrl;
        public String imgWidth;
        public String imgHeight;
        public String created_at;

        public boolean isChecked = false;
        public boolean isEditable = false;
    }
}
