/*
 * Checks whether the remes.db file exists, either at a fixed path or through the activity's
 * database path; neither method opens or creates the database.
 */
package com.symevik.remes.sqlite;

import android.app.Activity;

import java.io.File;

/*
 *
 * 数据库助手
 *
 **/
public class FileClass {

    /*
     *
     * 枚举文件目录 是否存在，
     *
     **/
    public boolean fileIsExists() {
        try {
            // Any exception thrown while checking this fixed path is reported as false.
            File f = new File("/data/data/com.symevik.remes/databases/remes.db");
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 相对直观的判断数据库是否存在
     *
     * @return true 存在
     * false 不存在
     */
    public boolean dbFileIsExists(Activity activity) {//activity 是用于获取应用的context

        return activity.getDatabasePath("remes.db").exists();
    }

}
