package com.up.ads.analysis.db.task;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.storage.CursorReader;

/**
 * Work that the event queue runs on the database thread through DbSession.execute.
 */
public interface DbCallback {
    void onDatabaseReady(DbOrder order, SQLiteDatabase database);

    void onQueryResult(DbOrder order, CursorReader reader);

    void onFinished(DbOrder order, boolean success);
}
