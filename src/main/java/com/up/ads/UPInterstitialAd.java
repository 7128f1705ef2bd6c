package com.up.ads;

import android.app.Activity;
import android.content.Intent;

import com.up.ads.wrapper.activity.UPAdsDebugActivity;
import com.up.ads.wrapper.interstitial.InterstitialWrapper;

/**
 * An interstitial ad of one placement.
 */
public class UPInterstitialAd extends InterstitialWrapper {

    public UPInterstitialAd(Activity activity, String placement) {
        super(activity, placement);
    }

    /** Opens the screen that shows the interstitial placements and which networks are ready. */
    public static void showInterstitialDebugActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UPAdsDebugActivity.class);
        intent.putExtra(UPAdsDebugActivity.EXTRA_AD_TYPE, UPAdsDebugActivity.TYPE_INTERSTITIAL);
        activity.startActivity(intent);
    }
}
