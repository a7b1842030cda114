/*
 * Wraps a list in data whose element type is GalaxyDetailBean.CommentData, so both beans share one
 * comment shape.
 */
package com.symevik.remes.ui.friend.bean;

import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;

import java.io.Serializable;
import java.util.List;

public class GroupCommentBean extends BaseBean implements Serializable {

    public List<GalaxyDetailBean.CommentData> data;
}
