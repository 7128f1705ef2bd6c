/*
 * Load outcome of an interstitial, given with the placement concerned.
 */
package com.up.ads.wrapper.interstitial;

public interface UPInterstitialLoadCallback {
    void onLoadSuccessed(String placement);

    void onLoadFailed(String placement);
}
