package com.up.ads.analysis.db.task;

/**
 * One piece of database work of the event queue, with the value it was given.
 */
public class DbOrder {
    public Object value;

    public DbOrder(Object value) {
        this.value = value;
    }
}
