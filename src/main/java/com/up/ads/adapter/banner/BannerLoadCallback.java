/*
 * Reports a banner load's outcome: onLoaded on success, onError with a message.
 */
package com.up.ads.adapter.banner;

public interface BannerLoadCallback {
    void onLoaded();

    void onError(String error);
}
