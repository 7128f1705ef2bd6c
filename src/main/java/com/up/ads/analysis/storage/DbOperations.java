package com.up.ads.analysis.storage;

import android.content.Context;

import com.up.ads.analysis.db.core.DbCallback;
import com.up.ads.analysis.db.order.DbOrder;

/**
 * The database writer: orders run one after another on its own thread.
 */
public interface DbOperations {
    void open(Context context, String name, int version);

    void enqueue(DbOrder order);

    void registerCallback(String key, DbCallback callback);
}
