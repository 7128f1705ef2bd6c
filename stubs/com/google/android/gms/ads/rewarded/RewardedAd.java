/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.StandIn;

public class RewardedAd {
    private final String adUnitId;
    private volatile boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The AdRequest is ignored and only the ad unit id reaches StandIn, unlike the SDK, which
     * sends the request with the load.
     */
    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        StandIn.load("admob_new", adUnitId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                loaded = filled;
                if (filled) callback.onRewardedAdLoaded();
                else callback.onRewardedAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(0);
            return;
        }
        loaded = false;
        StandIn.show("admob_new", adUnitId, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void completed() {
                callback.onUserEarnedReward(new RewardItem());
            }

            @Override
            public void closed() {
                callback.onRewardedAdClosed();
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
