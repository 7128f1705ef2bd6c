/*
 * Loads and shows a Beldedor playable interstitial. load checks appKey and stores the callback. It
 * then builds a new ad from the app key and the foreign-IP flag, attaches the shared listener and
 * starts loading on the calling thread. show acts only when the ad and its jars are ready, and
 * passes cpApId to the ad just before showing.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableInterstitialAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.LogHelper;

/**
 * Adapter for Beldedor playable interstitials; load results go to loadCallback and display events go
 * to baseAdListener.
 */
public class PlayableInterstitialAdapter extends InterstitialAdapter {

    /**
     * Replaced by every load; null before the first load and after destroy.
     */
    private BeldedorPlayableInterstitialAd playableAd;

    /**
     * Callback of the latest load that passed the appKey check; the shared listener reports to it.
     */
    private LoadCallback loadCallback;

    public static PlayableInterstitialAdapter create(Context context) {
        return new PlayableInterstitialAdapter(context);
    }

    private PlayableInterstitialAdapter(Context context) {

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        if (playableAd != null) {
            // Listener removed first so the ad being destroyed sends no further events.
            playableAd.setAdListener((PlayableAdListener) null);
            playableAd.destroy();
            playableAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready requires the ad object, the ad's own ready state and the playable jars.
        return playableAd != null && playableAd.isReady() && AdJarChecker.hasPlayableJars();
    }

    PlayableAdListener adListener = new PlayableAdListener() {

        @Override
        public void onAdDisplayed() {
            if (baseAdListener != null) {
                baseAdListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            if (baseAdListener != null) {
                baseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getKey());
            }
        }

        @Override
        public void onAdLoadFailed() {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getKey(),"PlayableInterstitialAdapter failed ");
            }
        }

        @Override
        public void onAdClosed() {
            if (baseAdListener != null) {
                baseAdListener.onAdClosed();
            }
        }
    };

    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("PlayableInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appKey)) {
            LogHelper.warn("PlayableInterstitialAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(affInfo.getKey(), "PlayableInterstitialAdapter appKey is empty");
            }
            return;
        }
        loadCallback = callback;
        // A new ad on every load, so isReady and show refer to the latest one.
        playableAd = new BeldedorPlayableInterstitialAd(UPAdsSdk.getContext(), affInfo.appKey, UPAdsSdk.sIsIpForeign);
        playableAd.setAdListener(adListener);
        playableAd.load();
    }

    @Override
    public void show() {
        if (isReady()) {
            // cpApId is read from affInfo at show time, so a value changed after load is still the
            // one used.
            playableAd.setCpApId(affInfo.cpApId);
            playableAd.show();
        }
    }
}
