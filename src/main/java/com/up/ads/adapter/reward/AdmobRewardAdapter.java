/*
 * Loads and shows AdMob rewarded videos for one config. load checks the config and builds a
 * request. On a single background thread it then fetches AdMob's rewarded-video instance, attaches
 * the listener and starts loading. The listener turns AdMob's callbacks into load results for the
 * LoadCallback, and into open, reward, click and close events for the base listener. The volatile
 * adLoaded flag lets isReady answer without touching the AdMob object off the UI thread.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

/**
 * Reward adapter over AdMob's RewardedVideoAd (one instance per process). AdMob itself decides the
 * reward (onRewarded).
 */
public class AdmobRewardAdapter extends BaseRewardAdapter {

    private final Context context;
    private RewardedVideoAd rewardedVideoAd;
    private LoadCallback loadCallback;
    private volatile boolean adLoaded;

    private AdmobRewardAdapter(Context context) {
        this.context = context;
    }

    public static AdmobRewardAdapter newInstance(Context context) {
        return new AdmobRewardAdapter(context);
    }

    @Override
    public void load(LoadCallback callback) {
        if (adConfig == null) {
            LogHelper.warn("AdmobRewardAdapter mAffInfo == null");
            return;
        }
        // An empty ad unit id ends the load with an error at once, while a missing config only
        // logs.
        if (TextUtils.isEmpty(adConfig.adUnitId)) {
            LogHelper.warn("AdmobRewardAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(adConfig.getId(), "AdmobRewardAdapter adUnitId is empty");
            }
            return;
        }
        loadCallback = callback;
        Bundle extras = new Bundle();
        // The npa extra set to 1 asks AdMob for non-personalized ads when the user has not
        // accepted the privacy info.
        if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(context)) {
            extras.putString("npa", "1");
        }
        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // The flag is cleared before the async load, so a non-UI readiness check cannot report an
        // earlier ad while the new one loads.
        adLoaded = false;
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The instance is fetched lazily on the worker thread and reused by later
                    // loads of this adapter.
                    if (rewardedVideoAd == null) {
                        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                    }
                    // The listener is attached before loadAd so the load result reaches this
                    // adapter.
                    rewardedVideoAd.setRewardedVideoAdListener(videoListener);
                    markLoadStart();
                    rewardedVideoAd.loadAd(adConfig.adUnitId, adRequest);
                } catch (Throwable t) {
                    if (loadCallback != null) {
                        loadCallback.onError(adConfig.getId(), "AdmobRewardAdapter failed with throwable: " + t.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void show() {
        if (isReady()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void destroy() {
        // Only the flag is cleared; the AdMob instance and its listener stay attached.
        adLoaded = false;
    }

    @Override
    public Object getAdObject() {
        return rewardedVideoAd;
    }

    @Override
    public String getType() {
        return AdPlatform.ADMOB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // AdMob's own isLoaded is asked only on the UI thread. Elsewhere the adLoaded flag set by
        // the listener answers instead. In both cases the AdMob jars must also be present.
        boolean ready = Helper.isUIThread() ? rewardedVideoAd != null && rewardedVideoAd.isLoaded() : rewardedVideoAd != null && adLoaded;
        return ready && AdJarChecker.hasAdmobJars();
    }

    @Override
    public boolean isRewardEnabled() {
        return true;
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    private final RewardedVideoAdListener videoListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // Set before markLoaded and the callback, so readiness checks made from the callback
            // already see the ad.
            adLoaded = true;
            markLoaded();
            if (loadCallback != null) {
                loadCallback.onLoaded(adConfig.getId());
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            adLoaded = false;
            if (loadCallback != null) {
                loadCallback.onError(adConfig.getId(), "AdmobRewardAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Opening uses up the ad, so readiness drops until the next load succeeds.
            adLoaded = false;
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (listener != null) {
                listener.onAdRewarded();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    };
}
