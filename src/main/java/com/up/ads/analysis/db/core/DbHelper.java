package com.up.ads.analysis.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics event database: one table, EventTable2.
 * sendState '1' = ready to send, '2' = being sent; failtime = ms of the last failed send (0 none);
 * extra_int = failed sends so far; level = priority (3 high); date = ms when logged.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE = "EventTable2";

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT, "
                + "value TEXT, "
                + "level INTEGER, "
                + "date INTEGER, "
                + "sendState TEXT DEFAULT '1', "
                + "failtime INTEGER DEFAULT 0, "
                + "extra_int INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
