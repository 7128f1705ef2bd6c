/* Stand-in for the Facebook Audience Network SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.facebook.ads;

import android.content.Context;

import standin.StandIn;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(placementId);
    }

    /** Loads the ad a won bid pays for. */
    public void loadAdFromBid(String payload) {
        load(payload == null || payload.isEmpty() ? null : placementId);
    }

    private void load(String id) {
        loaded = false;
        StandIn.load("facebook", id, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                loaded = filled;
                if (listener == null) return;
                if (filled) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        StandIn.show("facebook", placementId, false, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener == null) return;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
