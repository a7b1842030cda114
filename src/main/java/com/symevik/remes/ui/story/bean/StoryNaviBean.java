/*
 * Holds a list of StoryNaviData id and name pairs with the BaseBean status fields.
 */
package com.symevik.remes.ui.story.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class StoryNaviBean extends BaseBean implements Serializable {

    public List<StoryNaviData> data;//对应data数据


    /*--------------------------内部类开始-------------------*/

    public class StoryNaviData implements Serializable {
        public String id;//对应id
        public String name;//对应name
    }

}
