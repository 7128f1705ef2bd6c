/*
 * Forwards the ad SDK callbacks to PlayableADCall: placement ids, check parameters and launch
 * contexts. Each callback first needs both the native-library flag and PlayableChecker to be on;
 * otherwise it returns null or does nothing.
 */
package com.up.ads.playable;

import android.content.Context;

import com.up.ads.manager.config.IAdSdkEventListener;
import com.up.playablead.ext.PlayableADCall;

import java.util.Map;

/**
 * 仅在 playable 库已加载且已启用时，把广告 sdk 事件转发给 PlayableADCall。
 */
public class PlayableAdSdkListener implements IAdSdkEventListener {

    /**
     * Returns null when the gate is closed or placementId is null. Otherwise returns the id that
     * PlayableADCall maps for that placement.
     */
    @Override
    public String getAdSdkCheckId(String placementId) {
        if (PlayableADCall.isSoLoaded && PlayableChecker.isEnabled()) {
            final String id = placementId;
            if (id != null) {
                return PlayableADCall.getPlayAdId(id);
            }
        }

        return null;
    }

    /**
     * Maps the placement to its playable id before notifying, using the same mapping that
     * getAdSdkCheckId returns.
     */
    @Override
    public void onAdSdkBindAff(String placementId) {
        if (PlayableADCall.isSoLoaded && PlayableChecker.isEnabled()) {
            final String id = PlayableADCall.getPlayAdId(placementId);
            PlayableADCall.notifyPlayAdApply(id);
        }
    }

    /**
     * Drops the event when either params or ad is null.
     */
    @Override
    public void onAdSdkCheck(Map<String, Object> params, Object ad) {
        if (PlayableADCall.isSoLoaded && PlayableChecker.isEnabled()) {
            if (params != null && ad != null) {
                PlayableADCall.notifyPlayAdCheck(params, ad);
            }
        }
    }

    @Override
    public void onAdSdkLaunch(Context activity) {
        if (PlayableADCall.isSoLoaded && PlayableChecker.isEnabled()) {
            PlayableADCall.notifyPlayAdLaunch(activity);
        }
    }

}
