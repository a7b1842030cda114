/*
 * Response wrapping one score record: integral and times held as strings, keyed by id and user_id,
 * in a static nested class.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class HelpScoreBean extends BaseBean implements Serializable {
    public HelpScoreData data;

    public static class HelpScoreData implements Serializable {
        public String id;
        public String user_id;
        public String integral;
        public String times;
    }
}
