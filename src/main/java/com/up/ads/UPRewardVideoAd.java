package com.up.ads;

import android.app.Activity;
import android.content.Intent;

import com.up.ads.wrapper.activity.UPAdsDebugActivity;
import com.up.ads.wrapper.video.UPRewardVideoWrapper;

/**
 * The rewarded video ad: one per process, preloading as the online config allows.
 */
public class UPRewardVideoAd extends UPRewardVideoWrapper {
    private static UPRewardVideoAd sInstance;

    private UPRewardVideoAd(Activity activity) {
        super(activity);
    }

    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new UPRewardVideoAd(activity);
            sInstance.preloadAd();
        }
        return sInstance;
    }

    /** Opens the screen that shows the reward placement's config and which networks are ready. */
    public static void showVideoDebugActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, UPAdsDebugActivity.class);
        intent.putExtra(UPAdsDebugActivity.EXTRA_AD_TYPE, UPAdsDebugActivity.TYPE_REWARD);
        activity.startActivity(intent);
    }
}
