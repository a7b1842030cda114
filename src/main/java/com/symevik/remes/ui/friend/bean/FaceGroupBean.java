/*
 * Carries one object in data whose only field is the face_id string.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class FaceGroupBean extends BaseBean implements Serializable {

    public FaceGroupData data;

    public class FaceGroupData implements Serializable {
        public String face_id;
    }
}
