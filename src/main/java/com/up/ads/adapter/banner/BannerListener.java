/*
 * Callback told when a banner is clicked.
 */
package com.up.ads.adapter.banner;

public interface BannerListener {
    void onClicked();
}
