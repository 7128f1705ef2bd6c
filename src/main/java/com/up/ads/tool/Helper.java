/*
 * Each thread facility here is created on first use inside a class-synchronized getter, so
 * concurrent first calls share one instance. The work handler sits on one HandlerThread, so its
 * tasks run in post order, and delayed ones can be cancelled by passing the same Runnable
 * instance. The HTTP and load pools run at most four tasks at once each. The work pool grows on
 * demand, and the single executor runs tasks strictly in sequence.
 */
package com.up.ads.tool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the ad SDK: the main thread, one work thread (a handler, so delayed tasks can be
 * removed), a single-task thread and pools for HTTP, ad loads and other work. Plus class and
 * resource look-ups by name.
 */
public class Helper {
    private static Handler sMainHandler;
    private static Handler sWorkHandler;
    private static ExecutorService sHttpPool;
    private static ExecutorService sLoadPool;
    private static ExecutorService sWorkPool;
    private static ExecutorService sSingleThread;

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static synchronized Handler workHandler() {
        if (sWorkHandler == null) {
            // Started before getLooper, which waits until the thread has prepared its looper.
            HandlerThread thread = new HandlerThread("up_ads_work");
            thread.start();
            sWorkHandler = new Handler(thread.getLooper());
        }
        return sWorkHandler;
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            // One counter per factory, so threads are named up_ads_http-1, up_ads_http-2 and so
            // on.
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads, so idle pool threads do not keep the process from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runOnWorkThread(Runnable runnable) {
        workHandler().post(runnable);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMillis) {
        workHandler().postDelayed(runnable, delayMillis);
    }

    /** Cancels a task still waiting on the work thread; one already running finishes. */
    public static void removeOnWorkThread(Runnable runnable) {
        if (runnable != null) {
            // Matches by identity, so only a task posted with this exact Runnable instance, such
            // as a constant task object, is removed.
            workHandler().removeCallbacks(runnable);
        }
    }

    public static synchronized void runInHttpThreadPool(Runnable runnable) {
        if (sHttpPool == null) {
            // A fifth concurrent request waits in the pool's queue until one of the four threads
            // is free.
            sHttpPool = Executors.newFixedThreadPool(4, factory("up_ads_http"));
        }
        sHttpPool.execute(runnable);
    }

    public static synchronized void runInLoadThreadPool(Runnable runnable) {
        if (sLoadPool == null) {
            sLoadPool = Executors.newFixedThreadPool(4, factory("up_ads_load"));
        }
        sLoadPool.execute(runnable);
    }

    public static synchronized void runInWorkThreadPool(Runnable runnable) {
        if (sWorkPool == null) {
            // Reuses idle threads and creates new ones without limit when all are busy.
            sWorkPool = Executors.newCachedThreadPool(factory("up_ads_pool"));
        }
        sWorkPool.execute(runnable);
    }

    /** Runs tasks one after another, in the order given, on one thread. */
    public static synchronized void addToSingleThread(Runnable runnable) {
        if (sSingleThread == null) {
            sSingleThread = Executors.newSingleThreadExecutor(factory("up_ads_single"));
        }
        sSingleThread.execute(runnable);
    }

    public static boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean hasClass(String className) {
        try {
            // Also initializes the class; catching Throwable covers linkage errors as well as
            // ClassNotFoundException.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The id of the app's resource type/name, or 0 when there is none. */
    public static int getResId(Context context, String type, String name) {
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 when the app has no such resource.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
