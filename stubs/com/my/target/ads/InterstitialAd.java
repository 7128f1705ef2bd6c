/* Stand-in for the myTarget (VK) SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.my.target.ads;

import android.content.Context;

import standin.StandIn;

public class InterstitialAd {
    private final int slotId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    /**
     * The context is not kept in this stub, unlike myTarget, which uses it to open its full-screen
     * ad.
     */
    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loaded = false;
        StandIn.load("vk", slotId > 0 ? String.valueOf(slotId) : null, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                loaded = filled;
                if (listener == null) return;
                if (filled) listener.onLoad(InterstitialAd.this);
                else listener.onNoAd("No ad", InterstitialAd.this);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandIn.show("vk", String.valueOf(slotId), true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener != null) listener.onDisplay(InterstitialAd.this);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onClick(InterstitialAd.this);
            }

            @Override
            public void completed() {
                if (listener != null) listener.onVideoCompleted(InterstitialAd.this);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onDismiss(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
