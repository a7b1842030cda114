/*
 * Holds a relation response whose data splits the user's relations into five lists by kind: the
 * user, parents, siblings, spouse and children. Each entry carries the same fields as
 * RelationOneBean.RelationOneData.
 */
package com.symevik.remes.ui.relation.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 关系
 */
public class RelationBean extends BaseBean implements Serializable {
    public RelationData data;

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing RelationBean.
     */
    public class RelationData implements Serializable {
        public List<RelationDetailData> me;
        public List<RelationDetailData> parents;
        public List<RelationDetailData> brothers_and_sisters;
        public List<RelationDetailData> spouse;
        public List<RelationDetailData> children;
    }

    public static class RelationDetailData implements Serializable {
        public String relation_user_id;//关系用户ID
        public String relation_user_name;//关系用户姓名
        public String relation_user_avatr;//关系用户头像
        public String salutation;//称谓
        public String type;//关系类型
        public String type_name;//关系类型名称
        public int res;//添加称谓所需的图片
    }
}
