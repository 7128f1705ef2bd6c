/* Stand-in for the Amazon Mobile Ads SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.amazon.device.ads;

import android.content.Context;

import standin.StandIn;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private volatile boolean ready;

    /**
     * The context is ignored in this stub, while the real class uses it to show the ad.
     */
    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        ready = false;
        StandIn.load("amazon", AdRegistration.getAppKey(), new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                ready = filled;
                if (listener == null) return;
                if (filled) listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                else listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) return false;
        ready = false;
        StandIn.show("amazon", AdRegistration.getAppKey(), false, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener != null) listener.onAdExpanded(InterstitialAd.this);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onAdDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
