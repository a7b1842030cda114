/*
 * Response listing help categories as pairs of id and name strings, with a static nested class for
 * each entry.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpTypeBean extends BaseBean implements Serializable {
    public List<HelpTypeData> data;

    public static class HelpTypeData implements Serializable {
        public String id;
        public String name;

    }
}
