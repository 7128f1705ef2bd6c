/*
 * Stores report records (eventId, subEventId, bills text) in the report_msg SQLite table through
 * one lazily built shared instance, and reads them back as joined strings. Every operation
 * brackets its work with openDatabase and closeDatabase, which share a reference counter, so
 * nested calls reuse one connection. getAllData records row ids in the report_msg
 * SharedPreferences file, and queryData compares rows against the stored report_end. Bills over
 * 102400 characters are cut at a middle '|'. Errors are printed and swallowed.
 */
package com.lannoria.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {
    private static ReportDBHelper mDatabaseHelper;
    /**
     * Number of callers currently holding the database, changed only inside the synchronized open
     * and close methods.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private static DBManager instance;
    private SQLiteDatabase mDatabase;
    public static final String SP_NAME = "report_msg";
    /**
     * Context from the first getInstance call, used only to reach SharedPreferences.
     */
    private static Context mContext;

    /**
     * Maps the 1-based occurrence number of key to its index in str: "a|b|c" with '|' gives {1=1,
     * 2=3}. No occurrence gives an empty map.
     */
    private Map<Integer, Integer> getDataMap(String str, char key) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        int i = 1;
        int len = str.length();
        for (int j = 0; j != len; j++) {
            if (key == str.charAt(j)) {
                map.put(i, j);
                i++;
            }
        }
        return map;
    }

    /**
     * Only the first call builds the instance and keeps its context; later calls ignore their
     * argument. The helper is given the application context.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager();
            mDatabaseHelper = new ReportDBHelper(context.getApplicationContext());
            mContext = context;
        }
        return instance;
    }

    /***
     * 重置自增id
     */
    public void PrimaryKeyTo0() {
        try {
            SQLiteDatabase mIDb = openDatabase();
            // Removing the sqlite_sequence row makes SQLite's AUTOINCREMENT restart from the
            // current largest _id plus one, or from 1 on an empty table.
            mIDb.execSQL("DELETE FROM sqlite_sequence WHERE name='" + ReportDBHelper.TABLE_REPORT_MSG
                    + "'");
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 添加数据
     * 
     * @param eventId
     * @param subEventId
     * @param bills
     */
    public void addData(int eventId, int subEventId, String bills) {
        try {
            // 超过100K时在中间的'|'处截断
            while (bills.length() > 102400) {
                // 记录每个'|'的位置
                Map<Integer, Integer> map = getDataMap(bills, '|');

                // 取中间一个'|'
                int itr = (map.size() + 1) / 2;
                int indexLength = map.get(itr);

                bills = bills.substring(0, indexLength);
            }

            SQLiteDatabase db = openDatabase();
            // Runs before the insert so the new row takes the next id after the current largest,
            // reusing ids freed by earlier deletes.
            db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + ReportDBHelper.TABLE_REPORT_MSG
                    + "'");

            ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("subEventId", subEventId);
            values.put("bills", bills);
            db.insert(ReportDBHelper.TABLE_REPORT_MSG, null, values);
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized boolean closeDatabase() {
        // Returns true only when this call drops the count to zero, and only then is the database
        // closed, so an inner close leaves an outer caller's handle usable.
        if (this.mOpenCounter.decrementAndGet() == 0) {
            if ((this.mDatabase != null) && (this.mDatabase.isOpen())) {
                this.mDatabase.close();
            }
            return true;
        }
        return false;
    }

    /**
     * 删除指定eventId和subEventId的数据
     * 
     * @param eventId
     * @param subEventId
     */
    public void deleteData(int eventId, int subEventId) {
        try {
            SQLiteDatabase db = openDatabase();
            db.delete(ReportDBHelper.TABLE_REPORT_MSG, "eventId=? AND subEventId=?", new String[] {
                String.valueOf(eventId), String.valueOf(subEventId)
            });
            // 重置删除后id
            db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + ReportDBHelper.TABLE_REPORT_MSG
                    + "'");

            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除id在区间内的数据
     * 
     * @param fromId
     * @param toId
     */
    public void deleteDataById(int fromId, int toId) {
        try {
            SQLiteDatabase db = openDatabase();
            // Both bounds are widened by one so each end is inclusive: fromId 3 and toId 5 give
            // _id>2 AND _id<6, deleting rows 3, 4 and 5.
            db.delete(ReportDBHelper.TABLE_REPORT_MSG, "_id>? AND _id<?", new String[] {
                String.valueOf(fromId - 1), String.valueOf(toId + 1)
            });

            db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + ReportDBHelper.TABLE_REPORT_MSG
                    + "'");
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询所有数据，每条拼接为 eventId=..&subEventId=..&bills=..，以@@@分隔
     */
    public String getAllData() {
        SQLiteDatabase db;
        SharedPreferences sp;
        SharedPreferences.Editor editor;
        boolean flag = true;
        StringBuilder sbOut = new StringBuilder();
        sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();

        try {
            db = openDatabase();
            Cursor cursor = db.query(ReportDBHelper.TABLE_REPORT_MSG, new String[] {
                    "_id",
                    "eventId", "subEventId", "bills"
            }, null, null, null, null, null);

            // The first row's id goes to report_first, and each appended row's id overwrites
            // report_end, so report_end marks the last row included before any early stop.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
                int subEventId = cursor.getInt(cursor.getColumnIndex("subEventId"));
                String bills = cursor.getString(cursor.getColumnIndex("bills"));

                if (!TextUtils.isEmpty(bills)) {
                    // 超过100K时在中间的'|'处截断
                    while (bills.length() > 102400) {
                        // 记录每个'|'的位置
                        Map<Integer, Integer> map = getDataMap(bills, '|');
                        // 取中间一个'|'
                        int itr = (map.size() + 1) / 2;
                        int indexLength = map.get(itr);
                        bills = bills.substring(0, indexLength);
                    }
                }
                if (flag) {
                    editor.putInt("report_first", id).commit();
                    flag = false;
                }
                if (sbOut.length() != 0) {
                    sbOut.append("@@@");
                }
                editor.putInt("report_end", id).commit();
                sbOut.append("eventId=").append(eventId).append("&").append("subEventId=")
                        .append(subEventId).append("&")
                        .append("bills=").append(bills);
                // 拼接长度超过100K时停止
                if (sbOut.length() > 102400) {
                    break;
                }
            }
            // report_mount takes the id of the cursor's last row, which can lie past report_end
            // when the loop stopped early.
            if (cursor.moveToLast()) {
                int idEnd = cursor.getInt(cursor.getColumnIndex("_id"));
                editor.putInt("report_mount", idEnd).commit();
            }
            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbOut.toString();
    }

    /**
     * Clears the singleton so the next getInstance builds a new helper and takes a new context. It
     * releases only one count.
     */
    public void onDestory() {
        closeDatabase();
        mDatabaseHelper = null;
        instance = null;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The first holder fetches the writable database; later holders reuse it.
        if (this.mOpenCounter.incrementAndGet() == 1) {
            this.mDatabase = mDatabaseHelper.getWritableDatabase();
        }

        // 数据库已被关闭时，清零计数后重新打开
        if (!this.mDatabase.isOpen()) {
            // If the shared handle was closed elsewhere, the counter is decremented until
            // closeDatabase reports zero. It is then set back to 1 so the handle is fetched again
            // for this caller.
            while (!closeDatabase()) {
                ;
            }
            if (this.mOpenCounter.incrementAndGet() == 1) {
                this.mDatabase = mDatabaseHelper.getWritableDatabase();
            }
        }
        return this.mDatabase;
    }

    /**
     * 根据eventId subEventId查询数据
     * 
     * @param eventId
     * @param subEventId
     * @return
     */
    public String queryData(int eventId, int subEventId) {
        SQLiteDatabase db;
        StringBuilder builder = new StringBuilder();
        try {
            db = openDatabase();
            Cursor cursor = db.query(ReportDBHelper.TABLE_REPORT_MSG, new String[] {
                    "_id",
                    "eventId", "subEventId",
                    "bills"
            }, "eventId=? AND subEventId=?", new String[] {
                    String.valueOf(eventId), String.valueOf(subEventId)
            }, null,
                    null, null);
            int id_start = 0, id_end = 0;
            boolean flag = true;
            while (cursor.moveToNext()) {
                String bills = cursor.getString(cursor.getColumnIndex("bills"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                id_end = id_start = id;
                // Rows with an id above the stored report_end are returned and removed. For
                // example, with report_end 7, row 8 counts, while row 5 only adds "hasrecord".
                // With no report_end stored, the default of 0 makes every row count.
                boolean bInt = id > this.mContext.getSharedPreferences(SP_NAME,
                        Context.MODE_PRIVATE).getInt("report_end", 0);
                if (bInt) {
                    if (!flag) {
                        // Later rows are joined with '|'; for the first row, empty bills are
                        // replaced by a single space.
                        builder.append("|").append(bills);
                    } else {
                        if (!TextUtils.isEmpty(bills)) {
                            builder.append(bills);
                        } else {
                            builder.append(" ");
                        }
                        flag = false;
                    }
                    // Deletes only this row. The nested open raises the shared count to 2 and its
                    // close drops it back to 1, so the cursor's database stays open.
                    deleteDataById(id_start, id_end);
                } else {
                    builder.append("hasrecord");
                }
            }

            cursor.close();
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
