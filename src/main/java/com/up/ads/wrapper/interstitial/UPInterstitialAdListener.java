/*
 * Callbacks an interstitial uses to report closing, clicks and display.
 */
package com.up.ads.wrapper.interstitial;

public interface UPInterstitialAdListener {
    void onClosed();

    void onClicked();

    void onDisplayed();
}
