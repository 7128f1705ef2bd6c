package com.up.ads.tool.down;

/**
 * What a DownTask asks of its queue.
 */
public interface DownQueueCallback {
    boolean isNetConnected();

    /** The task ended (done, or failed while online); the queue goes on to the next. */
    void onDownEnd();
}
