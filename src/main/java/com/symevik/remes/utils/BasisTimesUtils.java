/*
 * Formats the device's current time with fixed patterns. Each call builds a new SimpleDateFormat,
 * so no formatter is shared between threads.
 */
package com.symevik.remes.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 设备当前时间的格式化
 */
public class BasisTimesUtils {

    private static String now(String pattern) {
        // The device's default time zone is used; Locale.CHINA fixes the digits and symbols
        // whatever the device locale is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * 年-月-日，如 2019-03-08
     */
    public static String getDeviceTimeOfYMD() {
        return now("yyyy-MM-dd");
    }

    /**
     * 年-月-日 时:分:秒.毫秒
     */
    public static String getDeviceTimeOfSSS() {
        return now("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * 时:分，如 09:30
     */
    public static String getHM() {
        return now("HH:mm");
    }
}
