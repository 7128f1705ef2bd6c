package com.up.ads.analysis.db.order;

import com.up.ads.analysis.db.core.DbCallback;

/**
 * One piece of work for the database writer: its type, its SQL with the values bound to it, the
 * key whose callback hears of committed inserts, and the callback for its result.
 */
public class DbOrder {
    public DbOrderType type;
    public String sql;
    /** Values for the '?' in sql. */
    public Object[] args = new Object[0];
    public String key;
    public DbCallback callback;

    public DbOrder(DbOrderType type, String sql, Object[] args, String key, DbCallback callback) {
        this.type = type;
        this.sql = sql;
        if (args != null) {
            this.args = args;
        }
        this.key = key;
        this.callback = callback;
    }
}
