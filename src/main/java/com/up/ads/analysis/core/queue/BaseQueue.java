package com.up.ads.analysis.core.queue;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list of pending requests drained by a runner on its own worker thread (handler).
 */
public abstract class BaseQueue<T> {
    /** Most requests kept waiting; older ones are dropped first. */
    private static final int MAX_PENDING = 16;

    protected final List<T> requestList = Collections.synchronizedList(new ArrayList<T>());
    /** A runner is draining requestList. */
    protected boolean running;
    /** A runner has been posted and has not started yet. */
    protected boolean scheduled;
    protected Handler handler;

    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mChanged = mLock.newCondition();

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

    /** Drops the oldest requests so that one more fits under the limit. */
    protected void trimQueue() {
        lock();
        try {
            while (requestList.size() >= MAX_PENDING) {
                requestList.remove(0);
            }
        } finally {
            unlock();
        }
    }

    /** Tells a runner waiting on the queue that it changed. */
    protected void notifyRunner() {
        lock();
        try {
            mChanged.signalAll();
        } finally {
            unlock();
        }
    }
}
