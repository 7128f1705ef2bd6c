package com.up.ads.adapter;

/**
 * Show events of one ad, from the adapter to the wrapper that showed it.
 */
public interface BaseAdListener {
    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    /** The network granted the reward (rewarded video). */
    void onAdRewarded();
}
