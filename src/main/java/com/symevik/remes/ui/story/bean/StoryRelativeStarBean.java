/*
 * Wraps a list of GalaxyData, the record type StoryStarAdapter binds, plus the BaseBean status
 * fields.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;

import java.io.Serializable;
import java.util.List;

public class StoryRelativeStarBean extends BaseBean implements Serializable {

    public List<GalaxyBean.GalaxyData> data;//对应data数据
}
