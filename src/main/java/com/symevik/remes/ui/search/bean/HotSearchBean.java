/*
 * Holds a response that lists search words with their search counts, both as strings, next to
 * BaseBean's fields.
 */
package com.symevik.remes.ui.search.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HotSearchBean extends BaseBean implements Serializable  {
    public List<HotSearchData> data;

    public class HotSearchData implements Serializable {
        public String word;
        public String search_count;
    }
}
