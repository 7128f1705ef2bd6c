package com.up.ads.analysis.db.core;

import android.database.sqlite.SQLiteDatabase;

import com.up.ads.analysis.db.order.DbOrder;
import com.up.ads.analysis.storage.CursorReader;

/**
 * Results of DbOrders run by the database writer. Each method has an empty default, so a callback
 * overrides only the results of its own order type.
 */
public interface DbCallback {
    /** After a committed batch of inserts that carried this key. */
    default void onKeyChanged(String key) {
    }

    /** A query ran; the reader holds the open cursor, which the callback closes. */
    default void onQueryResult(DbOrder order, CursorReader reader) {
    }

    /** An ExeVoidCall order: the callback works on the database itself. */
    default void onVoidResult(DbOrder order, SQLiteDatabase database) {
    }

    /** An update, reset or delete ran. */
    default void onSqlResult(DbOrder order, boolean success) {
    }
}
