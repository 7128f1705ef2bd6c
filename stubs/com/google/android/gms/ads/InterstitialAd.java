/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandIn;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        StandIn.load("admob", adUnitId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                loaded = filled;
                if (listener == null) return;
                if (filled) listener.onAdLoaded();
                else listener.onAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.show("admob", adUnitId, false, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener != null) listener.onAdOpened();
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onAdLeftApplication();
            }

            @Override
            public void closed() {
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
