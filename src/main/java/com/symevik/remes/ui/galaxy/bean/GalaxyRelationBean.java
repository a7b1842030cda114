/*
 * Holds a list of RelationData entries in data. Each entry has an id, avatr, name and
 * relationship, all Strings.
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GalaxyRelationBean extends BaseBean implements Serializable{

    public List<RelationData> data;

    public class RelationData implements Serializable{

        public String id;
        public String avatr;
        public String name;
        public String relationship;
    }
}
