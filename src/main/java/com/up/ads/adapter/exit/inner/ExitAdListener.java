package com.up.ads.adapter.exit.inner;

/**
 * Events of the in-house exit dialogs. The single-image dialog reports the first set of names;
 * the list dialog reports the second set, which hands on to the first.
 */
public interface ExitAdListener {
    void onAdLoaded();

    void onAdLoadFailed(int code);

    void onAdShown();

    void onAdClicked();

    void onMoreClicked();

    void onExitConfirmed();

    void onExitCanceled();

    void onAdDestroyed();

    default void onLoaded() {
        onAdLoaded();
    }

    default void onLoadFailed(int code) {
        onAdLoadFailed(code);
    }

    default void onShow() {
        onAdShown();
    }

    default void onAdClick() {
        onAdClicked();
    }

    default void onMore() {
        onMoreClicked();
    }

    default void onConfirm() {
        onExitConfirmed();
    }

    default void onCancel() {
        onExitCanceled();
    }

    default void onDestroy() {
        onAdDestroyed();
    }
}
