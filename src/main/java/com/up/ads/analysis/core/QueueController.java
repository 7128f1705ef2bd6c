package com.up.ads.analysis.core;

/**
 * The analytics core's handle on the stored-event queue.
 */
public interface QueueController {
    void setSession(DbSession session);

    boolean isNetworkAvailable();

    /** Asks for a poll of the stored events, which sends what is ready. */
    void scheduleQuery();

    /** Goes on after the user id has arrived. */
    void resume();
}
