/*
 * Binds a recommended ad object to the rewarded type; the setter takes a reward listener, so the
 * reward and no-reward events reach it.
 */
package com.beldedor.playablead.app;

import com.beldedor.playablead.business.recommend.RecommendAdService;

/** A rewarded recommended ad; made by BeldedorPlayableRecommendedAd.newRdAd(). */
public class BeldedorPlayableRecommendedRewardAd extends PlayableRecommendedAdBase {

    BeldedorPlayableRecommendedRewardAd(RecommendAdService service) {
        super(service, RECOMMEND_RD);
    }

    public void setAdListener(PlayableRewardListener listener) {
        setListener(listener);
    }
}
