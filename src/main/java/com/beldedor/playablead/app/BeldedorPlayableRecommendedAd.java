/*
 * Holds one shared recommended-ad service, chosen by init, and passes it to each new interstitial
 * or rewarded ad object. init must run first: otherwise new objects get a null service, and their
 * load only reports failure.
 */
package com.beldedor.playablead.app;

import android.content.Context;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.business.recommend.RecommendAdService;

/** The recommended (cross-promotion) ads: init with the placement, then make ad objects for it. */
public class BeldedorPlayableRecommendedAd {
    private static RecommendAdService service;

    public static synchronized void init(Context context, String appKey, boolean isForeign) {
        if (context != null) {
            ContextHolder.setAppContext(context);
        }
        // The key is this class's simple name, not an ad object's id, so the overseas setting
        // applies to the facade as a whole.
        AdManager.getInstance().setEnv(BeldedorPlayableRecommendedAd.class.getSimpleName(), isForeign);
        service = RecommendAdService.get(appKey);
    }

    public static synchronized BeldedorPlayableRecommendedInterstitialAd newIlAd() {
        return new BeldedorPlayableRecommendedInterstitialAd(service);
    }

    public static synchronized BeldedorPlayableRecommendedRewardAd newRdAd() {
        return new BeldedorPlayableRecommendedRewardAd(service);
    }
}
