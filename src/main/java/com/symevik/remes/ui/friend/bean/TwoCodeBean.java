/*
 * Carries one object in data holding a single url string.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class TwoCodeBean extends BaseBean implements Serializable {

    public TwoCodeData data;

    public class TwoCodeData implements Serializable {
        public String url;
    }
}
