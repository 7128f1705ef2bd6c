package com.up.ads.analysis.core;

import com.up.ads.analysis.db.task.DbCallback;

/**
 * The database and state access the event queue needs from the analytics core.
 */
public interface DbSession {
    /** Whether the user-id server has given this device an id yet. */
    boolean hasUserId();

    /** Runs the callback's onDatabaseReady on the database thread, with value in the order. */
    void execute(DbCallback callback, Object value);

    boolean isNetworkAvailable();
}
