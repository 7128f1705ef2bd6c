/*
 * Callbacks a banner ad uses to report its display and clicks.
 */
package com.up.ads.wrapper.banner;

public interface UPBannerAdListener {
    void onDisplayed();

    void onClicked();
}
