/*
 * Defines the report_msg table in the report.db file at schema version 1: an autoincrement _id
 * plus eventId, subEventId and a bills text column. SQLiteOpenHelper calls onCreate for a new
 * database file and onUpgrade when the version number rises; the upgrade drops and recreates the
 * table, so every stored row is discarded.
 */
package com.melrevo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReportDBHelper extends SQLiteOpenHelper {
	public static final String TABLE_REPORT_MSG = "report_msg";// 表名

	/** 数据库表字段 */
	public static final String FILED_ID = "_id";
	public static final String FILED_EVENTID = "eventId";
	public static final String FILED_SUBEVENTID = "subEventId";
	public static final String FILED_BILLS = "bills";

	public ReportDBHelper(Context context) {
		super(context, "report.db", null, 1);
	}

	/** 建表 */
	private void createTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists "
				+ TABLE_REPORT_MSG
				+ " ("
				+ FILED_ID
				+ " integer primary key autoincrement, "
				+ FILED_EVENTID
				+ " integer, "
				+ FILED_SUBEVENTID
				+ " integer, "
				+ FILED_BILLS
				+ " text);");
	}

	/** 删表 */
	public void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("drop table if exists  " + TABLE_REPORT_MSG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db);
		createTable(db);
	}

}
