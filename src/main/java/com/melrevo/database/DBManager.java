/*
 * Keeps a queue of report records in a SQLite table and turns them into upload strings. One shared
 * instance wraps the table helper. Each data method brackets its work with openDatabase and
 * closeDatabase, which share a reference count, so the connection closes only when the last user
 * releases it. getAllData records the first and last row ids it emitted in the report_msg
 * preferences file under report_first and report_end. queryData reads report_end back to decide
 * which rows it may return and delete, and each insert or delete also clears the table's
 * sqlite_sequence entry.
 */
package com.melrevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上报消息数据库管理
 * 
 */
public class DBManager {
	/**
	 * Name of the preferences file that holds report_first, report_end and report_mount; it is the
	 * same string as the table name.
	 */
	public static final String SP_NAME = "report_msg";
	private static ReportDBHelper mDatabaseHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase: the connection is fetched
	 * when it goes from 0 to 1 and closed when it drops back to 0.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/** 单例模式 */
	private static DBManager instance;
	private static Context mContext;

	/**
	 * Builds the instance and helper on the first call only, and later calls ignore their context
	 * argument. The helper receives the application context, while the context as passed is kept
	 * for preference access.
	 */
	public synchronized static DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager();
			mDatabaseHelper = new ReportDBHelper(
					context.getApplicationContext());
			mContext = context;
		}
		return instance;
	}

	/** 清空主键计数 */
	public void PrimaryKeyTo0() {
		try {
			// Removing the table's sqlite_sequence row makes AUTOINCREMENT restart from one above
			// the largest _id still stored, or from 1 when the table is empty, instead of
			// continuing past deleted ids.
			openDatabase()
					.execSQL("DELETE FROM sqlite_sequence WHERE name='report_msg'");
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加记录
	 * 
	 * @param eventId
	 *            事件ID
	 * @param subEventId
	 *            细分事件ID
	 * @param bills
	 *            上报内容
	 */
	public void addData(int eventId, int subEventId, String bills) {
		try {
			SQLiteDatabase database = openDatabase();
			// The sequence is cleared before the insert, so with an empty table the new row gets
			// _id 1 even if ids 1 to 3 were used before.
			database
					.execSQL("DELETE FROM sqlite_sequence WHERE name='report_msg'");
			ContentValues values = new ContentValues();
			values.put(ReportDBHelper.FILED_EVENTID, eventId);
			values.put(ReportDBHelper.FILED_SUBEVENTID, subEventId);
			values.put(ReportDBHelper.FILED_BILLS, bills);
			database.insert(ReportDBHelper.TABLE_REPORT_MSG, null, values);
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 释放 */
	public synchronized boolean closeDatabase() {
		// Returns true only when this call brings the count to zero, closing the connection if it
		// is still open; with other users outstanding it only decrements.
		if (mOpenCounter.decrementAndGet() == 0) {
			if (mDatabase != null && mDatabase.isOpen()) {
				mDatabase.close();
			}
			return true;
		} else {
			return false;
		}
	}

	/** 删除记录 */
	public void deleteData(int eventId, int subEventId) {
		try {
			SQLiteDatabase database = openDatabase();
			// Removes every row that matches both ids, not just one.
			database.delete(ReportDBHelper.TABLE_REPORT_MSG,
					ReportDBHelper.FILED_EVENTID + "=? AND "
							+ ReportDBHelper.FILED_SUBEVENTID + "=?",
					new String[] { String.valueOf(eventId),
							String.valueOf(subEventId) });
			// 清空主键计数
			database
					.execSQL("DELETE FROM sqlite_sequence WHERE name='report_msg'");
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 根据_id删除数据（含头尾） */
	public void deleteDataById(int first_id, int mount_id) {
		try {
			SQLiteDatabase database = openDatabase();
			// Each bound is moved out by one so the strict comparisons act inclusively:
			// deleteDataById(5, 7) becomes _id>4 AND _id<8 and removes 5, 6 and 7. Passing the
			// same id twice deletes that single row.
			database.delete(ReportDBHelper.TABLE_REPORT_MSG,
					ReportDBHelper.FILED_ID + ">? AND "
							+ ReportDBHelper.FILED_ID + "<?", new String[] {
							String.valueOf(first_id - 1),
							String.valueOf(mount_id + 1) });
			// 清空主键计数
			database
					.execSQL("DELETE FROM sqlite_sequence WHERE name='report_msg'");
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取表内所有内容对应的上报字符串
	 * 
	 * @return eventId=?&subEventId=?&bills=? @@@ eventId=?&subEventId=?&bills=?
	 */
	public String getAllData() {
		// Every put is committed at once, so ids already stored stay saved even if a later step
		// throws.
		SharedPreferences.Editor edit = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		StringBuilder builder = new StringBuilder();
		try {
			SQLiteDatabase database = openDatabase();
			boolean first = true;
			Cursor cursor = database.query(ReportDBHelper.TABLE_REPORT_MSG,
					new String[] { ReportDBHelper.FILED_ID,
							ReportDBHelper.FILED_EVENTID,
							ReportDBHelper.FILED_SUBEVENTID,
							ReportDBHelper.FILED_BILLS }, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(ReportDBHelper.FILED_ID));
				int eventId = cursor.getInt(cursor
						.getColumnIndex(ReportDBHelper.FILED_EVENTID));
				int subEventId = cursor.getInt(cursor
						.getColumnIndex(ReportDBHelper.FILED_SUBEVENTID));
				String bills = cursor.getString(cursor
						.getColumnIndex(ReportDBHelper.FILED_BILLS));
				if (first) {
					edit.putInt("report_first", id).commit();
					first = false;
				}

				// "@@@" goes only between records, so a single row produces no separator.
				if (builder.length() != 0) {
					builder.append("@@@");
				}
				// Rewritten for each emitted row, so report_end ends as the id of the last row in
				// the string, including the row that pushed the length past the limit.
				edit.putInt("report_end", id).commit();
				builder.append("eventId=").append(eventId).append("&")
						.append("subEventId=").append(subEventId).append("&")
						.append("bills=").append(bills);
				// The check runs after appending, so the result can exceed 102400 characters by up
				// to one record before the loop stops.
				if (builder.length() > 1024 * 100) {
					// 当长度大于100K时，中断
					break;
				}
			}

			// report_mount takes the id of the cursor's last row, which differs from report_end
			// when the loop stopped early.
			if (cursor.moveToLast()) {
				edit.putInt("report_mount", cursor.getInt(cursor.getColumnIndex(ReportDBHelper.FILED_ID))).commit();
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If an exception occurs, whatever was built so far is still returned.
		return builder.toString();
	}

	/**
	 * 关闭数据库并释放单例
	 */
	public void onDestory() {
		// Releases only one open count. Clearing the statics then makes the next getInstance build
		// a fresh instance and helper.
		closeDatabase();
		mDatabaseHelper = null;
		instance = null;
	}

	/** 打开 */
	public synchronized SQLiteDatabase openDatabase() {
		// Only the caller that raises the count to 1 fetches a connection; nested callers reuse
		// mDatabase.
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		if (!mDatabase.isOpen()) {
			// 数据库已被关闭时，清零计数后重新打开
			while (!closeDatabase())
				;
			if (mOpenCounter.incrementAndGet() == 1) {
				mDatabase = mDatabaseHelper.getWritableDatabase();
			}
		}
		return mDatabase;
	}

	/**
	 * 获取某上报事件的数据内容（以|隔开）
	 * 
	 * @param eventId
	 *            事件ID
	 * @param subEventId
	 *            细分事件ID
	 * @return 数据内容；主键不大于 report_end 时为 “hasrecord”
	 */
	public String queryData(int eventId, int subEventId) {
		// isFirst controls separators. The first kept row is written without a leading "|", and an
		// empty or null first bills becomes a single space, so bills "a", "" and "b" give "a||b",
		// while "" and "x" give " |x".
		boolean isFirst = true;
		StringBuilder buffer = new StringBuilder();
		try {
			SQLiteDatabase database = openDatabase();
			Cursor cursor = database.query(
					ReportDBHelper.TABLE_REPORT_MSG,
					new String[] { ReportDBHelper.FILED_ID,
							ReportDBHelper.FILED_EVENTID,
							ReportDBHelper.FILED_SUBEVENTID,
							ReportDBHelper.FILED_BILLS },
					ReportDBHelper.FILED_EVENTID + "=? AND "
							+ ReportDBHelper.FILED_SUBEVENTID + "=?",
					new String[] { String.valueOf(eventId),
							String.valueOf(subEventId) }, null, null, null);
			while (cursor.moveToNext()) {
				String bills = cursor.getString(cursor.getColumnIndex(
						ReportDBHelper.FILED_BILLS));
				int current_id = cursor.getInt(cursor.getColumnIndex(ReportDBHelper.FILED_ID));
				// Rows whose ids are at or below report_end (0 if never stored) add the text
				// hasrecord instead of their content and are kept, so two such rows give
				// "hasrecordhasrecord". Rows above it are appended and deleted.
				if (current_id <= mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("report_end", 0)) {
					buffer.append("hasrecord");
				} else {
					if (!isFirst) {
						buffer.append("|").append(bills);
					} else if (!TextUtils.isEmpty(bills)) {
						buffer.append(bills);
						isFirst = false;
					} else {
						buffer.append(" ");
						isFirst = false;
					}
					// Each returned row is deleted right away. The nested open and close only move
					// the shared count, so the outer connection and cursor stay open.
					deleteDataById(current_id, current_id);
				}
			}
			cursor.close();
			closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}
}
