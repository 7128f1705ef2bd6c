package com.up.ads.analysis.net.queue;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list of requests sent one after another by a task on its own worker thread (handler).
 */
public abstract class BaseQueue<T> {
    protected final List<T> requests = new ArrayList<T>();
    /** The send task is running. */
    protected boolean busy;
    /** The send task has been posted and has not started yet. */
    protected boolean delayed;
    protected Handler handler;

    /** Guards requests; enterState/exitState take the same lock to read busy and delayed. */
    private final ReentrantLock mLock = new ReentrantLock();

    protected BaseQueue() {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    protected void lock() {
        mLock.lock();
    }

    protected void unlock() {
        mLock.unlock();
    }

    protected void enterState() {
        mLock.lock();
    }

    protected void exitState() {
        mLock.unlock();
    }
}
