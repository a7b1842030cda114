/*
 * Holds a relation response as one flat list of entries. RelationDataAdapter treats an entry with
 * an empty relation_user_name as an add placeholder drawn from res.
 */
package com.symevik.remes.ui.relation.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 关系一级
 */
public class RelationOneBean extends BaseBean implements Serializable {
    public List<RelationOneData> data;

    public static class RelationOneData implements Serializable {
        public String relation_user_id;//关系用户ID
        public String relation_user_name;//关系用户姓名
        public String relation_user_avatr;//关系用户头像
        public String salutation;//称谓
        public String type;//关系类型
        public String type_name;//关系类型名称
        public int res;//添加称谓所需的图片
    }
}
