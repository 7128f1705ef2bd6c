package com.up.ads.analysis.userid;

import com.up.ads.analysis.device.Logger;
import com.up.ads.tool.http.HttpClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request of the analytics core, run on a worker thread. It is finished once the server
 * answered (with any status); a request that could not reach the server stays unfinished, and
 * start() may be called on it again.
 */
public abstract class BaseRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "analysis-request");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean finished;
    private volatile boolean running;
    private volatile RequestCallback callback;

    public boolean isFinished() {
        return finished;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        finished = false;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.Result result = null;
                try {
                    result = send();
                } catch (Throwable t) {
                    Logger.log(getClass().getSimpleName() + " failed: " + t);
                }
                synchronized (BaseRequest.this) {
                    running = false;
                    finished = result != null;
                }
                RequestCallback cb = callback;
                if (result != null && cb != null) {
                    cb.onResponse(result.body, result.code);
                }
            }
        });
    }

    /** Sends the request; throws when the server could not be reached. */
    protected abstract HttpClient.Result send() throws Exception;
}
