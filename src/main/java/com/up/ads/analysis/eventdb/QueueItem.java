package com.up.ads.analysis.eventdb;

/**
 * One request to poll the stored events, stamped with when it was made.
 */
public class QueueItem {
    public long time;

    public static QueueItem create() {
        QueueItem item = new QueueItem();
        item.time = System.currentTimeMillis();
        return item;
    }
}
