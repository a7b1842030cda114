/*
 * Turns a timestamp string into a coarse Chinese "time ago" label, and formats an int millisecond
 * count as an hours-minutes-seconds or minutes-seconds clock.
 */
package com.symevik.remes.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期转各时间段描述（几月前等）
 */
public class TimeUtil {

    private final static long minute = 60 * 1000;// 1分钟
    private final static long hour = 60 * minute;// 1小时
    private final static long day = 24 * hour;// 1天
    //按31天算
    private final static long month = 31 * day;// 月
    /**
     * A year here is 12 of the 31-day months, that is 372 days.
     */
    private final static long year = 12 * month;// 年

    /**
     * 返回文字描述的日期
     *
     * @param dateText 格式为yyyy-MM-dd HH:mm:ss的日期，无法解析时返回null
     */
    public static String getTimeFormatText(String dateText) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateText);
        } catch (Exception e) {
        }
        if (date == null)
            return null;
        // The text is parsed in the default time zone; a future date gives a negative diff and
        // falls through to 刚刚.
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        // The tests are strict, so exactly 60 minutes misses the hour case and gives 60分钟前, while
        // 90 minutes gives 1个小时前.
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "个小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }

    public static String getTime(int time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH : mm : ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // The int is read as epoch milliseconds in GMT, so 3725000 gives 01 : 02 : 05; spans of 24
        // hours or more wrap around.
        String time1 = formatter.format(time);
        return time1;
    }

    public static String getTime2(int time) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm : ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time1 = formatter.format(time);
        return time1;
    }
}
