/*
 * Stand-in for the repackaged Volley HTTP library (com.copy.android.volley), which no served package
 * provides: a small working replacement with only the members the project calls.
 */
package com.copy.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a pool of worker threads and delivers their results, then the "finished"
 * notification, on the main looper.
 */
public class RequestQueue {

    /** Told about every request once its result has been delivered. */
    public interface RequestFinishedListener<T> {
        void onRequestFinished(Request<T> request);
    }

    private final Network mNetwork;
    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<RequestFinishedListener> mFinishedListeners =
            new CopyOnWriteArrayList<RequestFinishedListener>();

    /**
     * Unlike Volley's constructor, this one takes no cache, and workers start on the first add, so
     * no start() call is needed here, while Volley processes nothing before start().
     */
    public RequestQueue(Network network, int threadPoolSize) {
        this(network, threadPoolSize, Thread.NORM_PRIORITY);
    }

    public RequestQueue(Network network, int threadPoolSize, final int threadPriority) {
        mNetwork = network;
        final AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Volley-" + count.incrementAndGet());
                t.setDaemon(true);
                t.setPriority(threadPriority);
                return t;
            }
        });
    }

    /**
     * Runs the request on a worker at once; Volley's add first checks its cache, whereas here
     * shouldCache is only remembered and no cache is read.
     */
    public <T> Request<T> add(final Request<T> request) {
        request.setRequestQueue(this);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        });
        return request;
    }

    private <T> void dispatch(final Request<T> request) {
        if (request.isCanceled()) {
            postFinish(request, null);
            return;
        }
        long start = System.nanoTime();
        Response<T> response;
        request.setNetworkResponse(null);
        try {
            NetworkResponse networkResponse = mNetwork.performRequest(request);
            request.setNetworkResponse(networkResponse);
            response = request.parseNetworkResponse(networkResponse);
            if (response == null) {
                response = Response.error(new ParseError("no result"));
            }
        } catch (VolleyError error) {
            error.setNetworkTimeMs((System.nanoTime() - start) / 1000000L);
            request.setNetworkResponse(error.networkResponse);
            response = Response.error(request.parseNetworkError(error));
        } catch (Exception e) {
            VolleyError error = new VolleyError(e);
            error.setNetworkTimeMs((System.nanoTime() - start) / 1000000L);
            response = Response.error(error);
        }
        request.setResponse(response);
        postFinish(request, response);
    }

    private <T> void postFinish(final Request<T> request, final Response<T> response) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null && !request.isCanceled()) {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
                request.finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    <T> void finish(Request<T> request) {
        for (RequestFinishedListener listener : mFinishedListeners) {
            listener.onRequestFinished(request);
        }
    }

    public <T> void addRequestFinishedListener(RequestFinishedListener<T> listener) {
        mFinishedListeners.add(listener);
    }

    public <T> void removeRequestFinishedListener(RequestFinishedListener<T> listener) {
        mFinishedListeners.remove(listener);
    }

    /** Stops the workers; requests not yet started are dropped. */
    public void stop() {
        // Volley's stop only quits its dispatchers, while shutdownNow here also interrupts running
        // workers and drops every queued request.
        mExecutor.shutdownNow();
    }
}
