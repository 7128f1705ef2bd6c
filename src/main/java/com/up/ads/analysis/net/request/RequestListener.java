package com.up.ads.analysis.net.request;

/**
 * Hears how each upload of a batch of events ended.
 */
public interface RequestListener {
    void onRequestComplete(RequestBatch batch, boolean success);

    boolean isNetworkConnected();
}
