package com.up.ads.manager.config;

import android.content.Context;

import java.util.Map;

/**
 * Hears the ad SDK's check events (see OnlineConfig.setAdSdkEventListener).
 */
public interface IAdSdkEventListener {
    /** A check name of its own for the platform, or null. */
    String getAdSdkCheckId(String placementId);

    /** A placement got its network configs. */
    void onAdSdkBindAff(String placementId);

    /** A loaded ad is checked: params {at, aoo, fn, nm[, vp]}, ad the network's ad object. */
    void onAdSdkCheck(Map<String, Object> params, Object ad);

    void onAdSdkLaunch(Context context);
}
