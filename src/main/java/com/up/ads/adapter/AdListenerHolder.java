package com.up.ads.adapter;

/**
 * Process-wide listener slots for networks whose SDK takes one listener for all instances: one
 * slot for interstitial-style ads and one for rewarded ads.
 */
public class AdListenerHolder {
    private static volatile BaseAdListener sListener;
    private static volatile BaseAdListener sRewardListener;

    public static void setListener(BaseAdListener listener) {
        sListener = listener;
    }

    public static BaseAdListener getListener() {
        return sListener;
    }

    public static void setRewardListener(BaseAdListener listener) {
        sRewardListener = listener;
    }

    public static BaseAdListener getRewardListener() {
        return sRewardListener;
    }
}
