/*
 * Creates and versions the report.db SQLite file, which holds the single report_msg table that
 * DBManager reads and writes.
 */
package com.lannoria.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 * 
 */
public class ReportDBHelper extends SQLiteOpenHelper {
    /** 数据库名称 **/
    private static final String DATABASE_NAME = "report.db";
    /** 数据库版本号 **/
    private static final int DATABASE_VERSION = 1;
    /** 上报数据表名 **/
    public static final String TABLE_REPORT_MSG = "report_msg";

    public ReportDBHelper(Context context) {
        // Version 1 is passed to SQLiteOpenHelper; raising it triggers onUpgrade on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 创建表格
     * 
     * @param db
     */
    private void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLE_REPORT_MSG).append(" (");
        // AUTOINCREMENT makes SQLite track the highest id in sqlite_sequence, the row DBManager
        // deletes to reset numbering.
        sb.append("_id").append(" integer primary key autoincrement, ");
        sb.append("eventId").append(" integer, ");
        sb.append("subEventId").append(" integer, ");
        sb.append("bills").append(" text");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Failures are printed and ignored, so onUpgrade still goes on to create the table.
     */
    public void dropTable(SQLiteDatabase db) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("drop table if exists ");
            sb.append(" " + TABLE_REPORT_MSG);
            db.execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建事件统计
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 更新表结构
        dropTable(db);
        // 重新创建表格
        createTable(db);
    }

}
