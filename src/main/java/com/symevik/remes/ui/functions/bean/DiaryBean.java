/*
 * Diary entry model. The date is split into separate string parts (year, month, day, week, time
 * and hour_minute) and also kept whole in date, alongside the text content and a record field.
 */
package com.symevik.remes.ui.functions.bean;

import com.symevik.remes.bean.BaseBean;

import java.io.Serializable;

public class DiaryBean extends BaseBean implements Serializable {
    public String id;
    public String year;
    public String month;
    public String day;
    public String time;
    public String date;
    public String content;
    public String record;
    public String hour_minute;
    public String user_id;
    public String week;

    /**
     * Fills every field except user_id, which stays null until it is set directly. The arguments
     * are all strings taken by position, so swapping two of them, such as month and day, still
     * compiles.
     */
    public DiaryBean(String id,
                     String year,
                     String month,
                     String day,
                     String time,
                     String date,
                     String content,
                     String record,
                     String hour_minute,
                     String week) {
        this.id = id;
        this.year = year;
        this.month = month;
        this.day = day;
        this.time = time;
        this.date = date;
        this.content = content;
        this.record = record;
        this.hour_minute = hour_minute;
        this.week = week;
    }

    /**
     * Leaves every field null, for callers that fill the fields one by one.
     */
    public DiaryBean() {
    }
}
