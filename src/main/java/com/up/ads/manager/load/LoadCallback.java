package com.up.ads.manager.load;

/**
 * Load results of an adapter. The key is the network config (AdConfig2) or its unique key; the
 * LoadManager hands the strategy the config.
 */
public interface LoadCallback {
    void onLoaded(Object key);

    /** The network bid bidPrice for its ad; the server decides whether it loads. */
    void onBidded(Object key, double bidPrice);

    void onError(Object key, String error);
}
