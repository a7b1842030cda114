/*
 * Groups diary entries under a year and month heading, with a free-form dateInfo string and the
 * list of DiaryBean entries for that period.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class DiaryTitleBean extends BaseBean implements Serializable {
    public String year;
    public String month;
    public String dateInfo;
    public List<DiaryBean> diaryList;
}
