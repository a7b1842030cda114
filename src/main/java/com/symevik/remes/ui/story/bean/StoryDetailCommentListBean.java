/*
 * Wraps a list of StoryCommentListBean.SubCommentData with the BaseBean status fields.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class StoryDetailCommentListBean extends BaseBean implements Serializable {
    public List<StoryCommentListBean.SubCommentData> data;//对应data数据
}
