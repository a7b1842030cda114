/*
 * Same shape as HelpIndexBean: data wraps a public_welfare_action list of entries with id, name,
 * title, type_id, content, avatr and explain strings.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpIndexRightBean extends BaseBean implements Serializable {
    public HelpIndexData data;

    /**
     * These nested types are distinct from HelpIndexBean's even though their names and fields
     * match, so instances of one cannot be assigned to the other.
     */
    public class HelpIndexData implements Serializable {
        public List<HelpIndexSubData1> public_welfare_action;
    }

    public class HelpIndexSubData1 implements Serializable {
        public String id;
        public String name;
        public String title;
        public String type_id;
        public String content;
        public String avatr;
        public String explain;
    }

    public class HelpIndexSubData2 implements Serializable {
    }
}
