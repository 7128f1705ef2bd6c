/*
 * Keeps at most one rewarded ad per appKey. getInstance reuses the live object and only refreshes
 * its overseas setting. destroy drops the object from the map, so the next call builds a new one.
 */
package com.beldedor.playablead.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A rewarded playable ad; one per placement until destroyed. */
public class BeldedorPlayableRewardAd extends PlayableChargeAd {
    private static final Map<String, BeldedorPlayableRewardAd> INSTANCES = new HashMap<>();

    private BeldedorPlayableRewardAd(Context context, String appKey, boolean isForeign) {
        super(context, appKey, isForeign, REWARD_AD);
    }

    public static synchronized BeldedorPlayableRewardAd getInstance(Context context, String appKey, boolean isForeign) {
        BeldedorPlayableRewardAd ad = INSTANCES.get(appKey);
        if (ad == null) {
            ad = new BeldedorPlayableRewardAd(context, appKey, isForeign);
            INSTANCES.put(appKey, ad);
        } else {
            // A reused object keeps the context it was built with; only the env flag stored under
            // its id changes.
            ad.setEnv(ad.id, isForeign);
        }
        return ad;
    }

    public void setAdListener(PlayableRewardListener listener) {
        setListener(listener);
    }

    @Override
    public void destroy() {
        synchronized (BeldedorPlayableRewardAd.class) {
            // Removes the entry only while the map still holds this object, so destroying an old
            // object does not evict a newer one for the same key.
            if (INSTANCES.get(appKey) == this) {
                INSTANCES.remove(appKey);
            }
        }
        super.destroy();
    }
}
