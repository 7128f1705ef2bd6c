package com.up.ads.analysis.net.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of requests sent one after another by a task on its own worker thread (handler): the
 * core queue base (its thread and lock) under the names HttpSession uses.
 */
public abstract class BaseQueue<T> extends com.up.ads.analysis.core.queue.BaseQueue<T> {
    protected final List<T> requests = new ArrayList<T>();
    /** The send task is running. */
    protected boolean busy;
    /** The send task has been posted and has not started yet. */
    protected boolean delayed;

    /** Takes the lock that guards requests, to read busy and delayed. */
    protected void enterState() {
        lock();
    }

    protected void exitState() {
        unlock();
    }
}
