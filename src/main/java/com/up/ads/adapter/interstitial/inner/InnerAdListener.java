package com.up.ads.adapter.interstitial.inner;

/**
 * Events of the in-house interstitial. The ad reports them under the second set of names, which
 * hand on to the first.
 */
public interface InnerAdListener {
    void onLoaded();

    void onError(int error);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    default void onLoadSuccess() {
        onLoaded();
    }

    default void onLoadFailed(int error) {
        onError(error);
    }

    default void onShow() {
        onAdOpened();
    }

    default void onClose() {
        onAdClosed();
    }

    default void onClick() {
        onAdClicked();
    }
}
