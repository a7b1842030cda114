/*
 * Opens or creates the remes.db SQLite database and, the first time it is created, builds the
 * diary table that DatabaseUtils reads and writes. onUpgrade does nothing, so opening with a
 * higher version only records the new number and leaves the table as first created.
 */
package com.symevik.remes.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "remes.db";//数据库名称
    private static final int DB_VERSION = 1;//数据库版本

    /**
     * Lets the caller pick the schema version; the no-argument form uses DB_VERSION (1).
     */
    public DBHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        upgradeToVersion1(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * 创建日记表
     */
    private void upgradeToVersion1(SQLiteDatabase db) {
        // Every date part is stored as text, so later lookups by year or month match only strings
        // in exactly the stored form.
        db.execSQL("CREATE TABLE diary_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR(100),year VARCHAR(20),month VARCHAR(20),day VARCHAR(20),time VARCHAR(100),week VARCHAR(100),hour_minute VARCHAR(100),date VARCHAR(100),content LONGTEXT,record LONGTEXT)");

    }
}
