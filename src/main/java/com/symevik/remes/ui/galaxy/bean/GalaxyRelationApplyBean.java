/*
 * Holds a list of RelationData applications in data. This RelationData is a separate class from
 * GalaxyRelationBean.RelationData, though both have the same simple name. status is a String, so
 * checks on it compare text values such as "3".
 */
package com.symevik.remes.ui.galaxy.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GalaxyRelationApplyBean extends BaseBean implements Serializable{

    public List<RelationData> data;

    public class RelationData implements Serializable{

        public String id;
        public String star_id;//星云ID
        public String user_id;//申请人ID
        public String user_avatr;//申请人头像
        public String user_name;//申请人名称
        public String relationship;//申请关系
        public String content;//申请说明
        public String status;//审核状态（1待审核，2审核拒绝，3审核通过）
        public String created_at;//申请时间
        public String updated_at;//审核时间
    }
}
