package com.up.ads.analysis.network.state;

/**
 * Hears connectivity changes from AnalysisObserver. The observer calls both methods; a listener
 * overrides the one it uses.
 */
public interface AnalysisListener {
    default void onNetWorkChanged(boolean connected, boolean isWifi) {
    }

    default void onConnectivityChanged(boolean connected, boolean isWifi) {
    }
}
