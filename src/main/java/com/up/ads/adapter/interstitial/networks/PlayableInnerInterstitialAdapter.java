/*
 * Loads and shows a Beldedor playable recommended interstitial. load checks appKey, stores the
 * callback and queues loadAd on a single background thread. loadAd initializes the Beldedor SDK,
 * reuses or creates the ad and starts loading. One shared listener sends load results to
 * loadCallback and display events to baseAdListener, and show acts only when the ad and its jars
 * are ready.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRecommendedAd;
import com.beldedor.playablead.app.BeldedorPlayableRecommendedInterstitialAd;
import com.beldedor.playablead.app.PlayableAdListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

/**
 * Adapter for Beldedor playable recommended interstitials.
 */
public class PlayableInnerInterstitialAdapter extends InterstitialAdapter {

    /**
     * Created on the first load and reused by later ones; destroy drops it, so the next load makes
     * a new one.
     */
    private BeldedorPlayableRecommendedInterstitialAd recommendedAd;

    /**
     * Callback of the latest load that passed the appKey check; read by the listener and by the
     * background task.
     */
    private LoadCallback loadCallback;

    public static PlayableInnerInterstitialAdapter create(Context context) {
        return new PlayableInnerInterstitialAdapter(context);
    }

    private PlayableInnerInterstitialAdapter(Context context) {

    }

    @Override
    public void destroy() {
        if (recommendedAd != null) {
            recommendedAd.setAdListener((PlayableAdListener) null);
            recommendedAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS_INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready requires the ad object, the ad's own ready state and the playable inner jars.
        return recommendedAd != null && recommendedAd.isReady() && AdJarChecker.hasPlayableInnerJars();
    }


    /**
     * Shared across loads, so results go to whichever callback is stored when they arrive.
     */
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
                loadCallback.onError(affInfo.getKey(),"PlayableInnerInterstitialAdapter failed ");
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
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("PlayableInnerInterstitialAdapter mAffInfo == null");
            return;
        }
        // appKey is required; without it, load reports an error to callback and returns.
        if (TextUtils.isEmpty(affInfo.appKey)) {
            LogHelper.warn("PlayableInnerInterstitialAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(affInfo.getKey(), "PlayableInnerInterstitialAdapter appKey is empty");
            }
            return;
        }
        loadCallback = callback;
        // Runs on the single background thread; a throwable from init or load is reported as an
        // error rather than lost.
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAd();
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getKey(),"PlayableInnerInterstitialAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    private void loadAd() {
        // The SDK is initialized on every load with the current appKey and the foreign-IP flag.
        BeldedorPlayableRecommendedAd.init(UPAdsSdk.getContext(), affInfo.appKey, UPAdsSdk.sIsIpForeign);
        if (recommendedAd == null) {
            recommendedAd = BeldedorPlayableRecommendedAd.newIlAd();
        }
        // Set on each load whether the ad is new or reused.
        recommendedAd.setAdListener(adListener);
        recommendedAd.load();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        if (isReady()) {
            recommendedAd.show();
        }
    }

}
