/*
 * Calendar structure holding one year string and its month entries. Each month entry carries its
 * own isSelected flag, which starts false.
 */
package com.symevik.remes.ui.functions.bean;

import java.io.Serializable;
import java.util.List;

public class CalendarBean implements Serializable {
    public String year;
    public List<CalendarMonthBean> monthList;

    public static class CalendarMonthBean implements Serializable {
        public String month;

        public boolean isSelected = false;
    }
}
