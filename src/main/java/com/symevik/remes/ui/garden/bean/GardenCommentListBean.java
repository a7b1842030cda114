/*
 * Response wrapper whose data holds a list of garden comments in the row shape that the comment
 * adapter binds.
 */
package com.symevik.remes.ui.garden.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class GardenCommentListBean extends BaseBean implements Serializable {

    public List<GardenDetailBean.GardenCommentData> data;

}
