/*
 * Gives the server-loaded playable ad the interstitial type; the listener set here hears its load,
 * display, click and close events.
 */
package com.beldedor.playablead.app;

import android.content.Context;

/** An interstitial playable ad for one placement. */
public class BeldedorPlayableInterstitialAd extends PlayableChargeAd {

    public BeldedorPlayableInterstitialAd(Context context, String appKey, boolean isForeign) {
        super(context, appKey, isForeign, IL_AD);
    }

    public void setAdListener(PlayableAdListener listener) {
        setListener(listener);
    }
}
