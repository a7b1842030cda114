/*
 * Singleton access layer for the diary table. getInstance lazily creates one instance, and its
 * constructor creates a shared DBHelper from the application context. Every read, update and
 * delete is limited to the user id from SPHelper.getLoginUserId(), and inserts stamp that id on
 * the row, so each logged-in user sees only their own diaries. The query methods map each row,
 * column by column, into a DiaryBean with the same constructor argument order.
 */
package com.symevik.remes.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtils {
    private static DatabaseUtils instance;
    /**
     * Static and created once, then reused by every operation; this class never closes the
     * database.
     */
    private static DBHelper helper;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both creating one.
     */
    public static DatabaseUtils getInstance() {
        if (instance == null) {
            synchronized (DatabaseUtils.class) {
                if (instance == null) {
                    instance = new DatabaseUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 构造方法
     */
    private DatabaseUtils() {
        //初始化数据库
        if (helper == null) {
            helper = new DBHelper(RemesApp.getContext());
        }
    }

    /**
     * 插入日记
     */
    public void addDiary(DiaryBean diaryBean) {
        // _id is left out, so SQLite assigns the next AUTOINCREMENT value; diaryBean.id is not
        // read here.
        SQLiteDatabase db = helper.getWritableDatabase();//获取数据库对象
        ContentValues values = new ContentValues();
        values.put("user_id", SPHelper.getLoginUserId());//用户ID
        values.put("year", diaryBean.year);//年
        values.put("month", diaryBean.month);//月
        values.put("day", diaryBean.day);//号
        values.put("time", diaryBean.time);//标准时间
        values.put("date", diaryBean.date);//友好的日期格式
        values.put("content", diaryBean.content);//总内容
        values.put("record", diaryBean.record);//记录
        values.put("hour_minute", diaryBean.hour_minute);// 时：分
        values.put("week", diaryBean.week);//周几
        db.insert("diary_table", null, values);//表名
        values.clear();
    }

    /**
     * 修改日记
     */

    public void updateDiary(DiaryBean diaryBean) {
        // Every column is overwritten from the bean, so a field left null in the bean becomes NULL
        // in the row.
        SQLiteDatabase db = helper.getWritableDatabase();//获取数据库对象
        ContentValues values = new ContentValues();
        values.put("user_id", SPHelper.getLoginUserId());
        values.put("year", diaryBean.year);//年
        values.put("month", diaryBean.month);//月
        values.put("day", diaryBean.day);//号
        values.put("time", diaryBean.time);//标准时间
        values.put("date", diaryBean.date);//友好的日期格式
        values.put("content", diaryBean.content);//总内容
        values.put("record", diaryBean.record);//记录
        values.put("hour_minute", diaryBean.hour_minute);// 时：分
        values.put("week", diaryBean.week);//周几
        // Matches on both the current user and _id, so an id that belongs to another user, or that
        // does not exist, updates no row.
        db.update("diary_table", values, "user_id=? and _id=?", new String[]{SPHelper.getLoginUserId(), diaryBean.id});
        values.clear();
    }


    /**
     * 查询所有日记
     */
    public List<DiaryBean> getAllDiary() {
        SQLiteDatabase db = helper.getWritableDatabase();//获取数据库对象
        List<DiaryBean> diaryBeans = new ArrayList<>();
        // No orderBy is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = db.query("diary_table", null, "user_id=?", new String[]{SPHelper.getLoginUserId()}, null, null, null);
        while (cursor.moveToNext()) {
            // _id is read as a string to fit DiaryBean's id, which updateDiary and deleteDiaryById
            // later pass back as a selection argument.
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String year = cursor.getString(cursor.getColumnIndex("year"));
            String month = cursor.getString(cursor.getColumnIndex("month"));
            String day = cursor.getString(cursor.getColumnIndex("day"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String record = cursor.getString(cursor.getColumnIndex("record"));
            String hour_minute = cursor.getString(cursor.getColumnIndex("hour_minute"));
            String week = cursor.getString(cursor.getColumnIndex("week"));
            DiaryBean diaryBean = new DiaryBean(id, year, month, day, time, date, content, record, hour_minute, week);
            diaryBeans.add(diaryBean);
        }
        cursor.close();
        return diaryBeans;
    }


    /**
     * 查询某一个月的日记
     */
    public List<DiaryBean> getMonthAllDiary(String year, String month) {
        SQLiteDatabase db = helper.getWritableDatabase();//获取数据库对象
        List<DiaryBean> diaryBeans = new ArrayList<>();
        // Year and month are compared as text, e.g. month "3" will not match a row stored as "03",
        // so callers must use the same format that addDiary stored.
        Cursor cursor = db.query("diary_table", null, "user_id=? and year=? and month=?", new String[]{SPHelper.getLoginUserId(), year, month}, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String year_ = cursor.getString(cursor.getColumnIndex("year"));
            String month_ = cursor.getString(cursor.getColumnIndex("month"));
            String day = cursor.getString(cursor.getColumnIndex("day"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String record = cursor.getString(cursor.getColumnIndex("record"));
            String hour_minute = cursor.getString(cursor.getColumnIndex("hour_minute"));
            String week = cursor.getString(cursor.getColumnIndex("week"));
            DiaryBean diaryBean = new DiaryBean(id, year_, month_, day, time, date, content, record, hour_minute, week);
            diaryBeans.add(diaryBean);
        }
        cursor.close();
        return diaryBeans;
    }

    /**
     * 查询某一年的日记
     */
    public List<DiaryBean> getYearAllDiary(String year) {
        SQLiteDatabase db = helper.getWritableDatabase();//获取数据库对象
        List<DiaryBean> diaryBeans = new ArrayList<>();
        // Same row mapping as getMonthAllDiary, filtered only by user and year; an unmatched year
        // gives an empty list, not null.
        Cursor cursor = db.query("diary_table", null, "user_id=? and year=? ", new String[]{SPHelper.getLoginUserId(), year}, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String year_ = cursor.getString(cursor.getColumnIndex("year"));
            String month_ = cursor.getString(cursor.getColumnIndex("month"));
            String day = cursor.getString(cursor.getColumnIndex("day"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String record = cursor.getString(cursor.getColumnIndex("record"));
            String hour_minute = cursor.getString(cursor.getColumnIndex("hour_minute"));
            String week = cursor.getString(cursor.getColumnIndex("week"));
            DiaryBean diaryBean = new DiaryBean(id, year_, month_, day, time, date, content, record, hour_minute, week);
            diaryBeans.add(diaryBean);
        }
        cursor.close();
        return diaryBeans;
    }


    /**
     * 按ID删除日记
     */
    public void deleteDiaryById(String id) {
        SQLiteDatabase db = helper.getWritableDatabase();//获取数据库对象
        // Deletes at most one row, since _id is the primary key; nothing happens if the id is
        // missing or belongs to another user.
        db.delete("diary_table", "user_id=? and _id=?", new String[]{SPHelper.getLoginUserId(), id});
    }

}
