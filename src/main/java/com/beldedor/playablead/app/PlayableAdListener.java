package com.beldedor.playablead.app;

/** The events of a playable ad, on the main thread. */
public interface PlayableAdListener {
    void onAdLoaded();

    void onAdLoadFailed();

    void onAdDisplayed();

    void onAdClicked();

    void onAdClosed();
}
