/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

import standin.StandIn;

/** The process-wide rewarded video (MobileAds.getRewardedVideoAdInstance). */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private volatile boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = false;
        StandIn.load("admob", adUnitId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                loaded = filled;
                if (listener == null) return;
                if (filled) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.show("admob", adUnitId, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onRewardedVideoAdLeftApplication();
            }

            @Override
            public void completed() {
                if (listener == null) return;
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }

            @Override
            public void closed() {
                if (listener != null) listener.onRewardedVideoAdClosed();
            }
        });
    }
}
