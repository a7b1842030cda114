/*
 * Variant of HelpTypeBean whose entries add a status string to id and name. Its entry type is
 * separate from HelpTypeData, so the two are not interchangeable.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HelpTypeBeanNew extends BaseBean implements Serializable {
    public List<HelpTypeDataNew> data;

    public static class HelpTypeDataNew implements Serializable {
        public String id;
        public String name;
        public String status;
    }
}
