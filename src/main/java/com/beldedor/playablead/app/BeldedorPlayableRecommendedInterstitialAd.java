/*
 * Binds a recommended ad object to the interstitial type. Its constructor is package-private, so
 * apps get one through the facade's newIlAd, which passes the shared service.
 */
package com.beldedor.playablead.app;

import com.beldedor.playablead.business.recommend.RecommendAdService;

/** An interstitial recommended ad; made by BeldedorPlayableRecommendedAd.newIlAd(). */
public class BeldedorPlayableRecommendedInterstitialAd extends PlayableRecommendedAdBase {

    BeldedorPlayableRecommendedInterstitialAd(RecommendAdService service) {
        super(service, RECOMMEND_IL);
    }

    public void setAdListener(PlayableAdListener listener) {
        setListener(listener);
    }
}
