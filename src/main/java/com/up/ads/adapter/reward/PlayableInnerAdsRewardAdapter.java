/*
 * Loads and shows a rewarded ad through BeldedorPlayableRecommendedAd. load checks for an appKey,
 * stores the callback and queues initAndLoad on the shared single worker thread, so init, creation
 * and load run off the caller's thread in queue order. initAndLoad initializes the SDK, creates
 * rewardAd once under this object's lock, attaches rewardListener and starts the load. destroy
 * takes the same lock, so it cannot run in the middle of creation. rewardListener reports load
 * results to the last LoadCallback and forwards ad events to adListener.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRecommendedAd;
import com.beldedor.playablead.app.BeldedorPlayableRecommendedRewardAd;
import com.beldedor.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

/**
 * Rewarded ads from the Beldedor recommended-ad SDK. Init and load run off the calling thread.
 */
public class PlayableInnerAdsRewardAdapter extends BaseRewardAdapter {

    private BeldedorPlayableRecommendedRewardAd rewardAd;

    private LoadCallback loadCallback;

    public static PlayableInnerAdsRewardAdapter newInstance(Context context) {
        // The Context is ignored; the SDK is initialized with UPAdsSdk.getContext() instead.
        return new PlayableInnerAdsRewardAdapter();
    }

    @Override
    public synchronized void destroy() {
        if (rewardAd != null) {
            rewardAd.setAdListener(null);
            rewardAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS_INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return (rewardAd != null && rewardAd.isReady()) && AdJarChecker.hasPlayableInnerJars();
    }

    @Override
    public void load(LoadCallback loadCallback) {

        if (mAffInfo == null) {
            LogHelper.warn("PlayableInnerAdsRewardAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(mAffInfo.appKey)) {
            LogHelper.warn("PlayableInnerAdsRewardAdapter 配置有错，请检查配置参数");
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getKey(), "PlayableInnerAdsRewardAdapter appKey is empty");
            }
            return;
        }

        this.loadCallback = loadCallback;
        // Init and load run on the shared worker thread
        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onLoadStart runs on the worker thread, just before initAndLoad.
                    PlayableInnerAdsRewardAdapter.super.onLoadStart();
                    initAndLoad();
                } catch (Throwable e) {
                    if (PlayableInnerAdsRewardAdapter.this.loadCallback != null) {
                        PlayableInnerAdsRewardAdapter.this.loadCallback.onError(mAffInfo.getKey(),  "PlayableInnerAdsRewardAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void show() {
        // Exceptions from isReady or show are swallowed with no callback.
        try {
            if (isReady()) {
                rewardAd.show();
            }
        }catch (Throwable e){

        }
    }

    private void initAndLoad(){
        // The SDK init runs on every load, with the current appKey.
        BeldedorPlayableRecommendedAd.init(UPAdsSdk.getContext(), mAffInfo.appKey, UPAdsSdk.sIsIpForeign);
        BeldedorPlayableRecommendedRewardAd ad;
        synchronized (this) {
            if (rewardAd == null) {
                rewardAd = BeldedorPlayableRecommendedAd.newRdAd();
            }
            // A local copy is taken inside the lock, so that load() below still uses this ad even
            // if destroy clears the field in the meantime.
            ad = rewardAd;
            ad.setAdListener(rewardListener);
        }
        // Called outside the lock so that a slow SDK load does not block destroy.
        ad.load();
    }

    PlayableRewardListener rewardListener = new PlayableRewardListener() {
        @Override
        public void onAdLoaded() {
            PlayableInnerAdsRewardAdapter.super.onLoaded();
            if (loadCallback != null) {
                loadCallback.onLoaded(mAffInfo.getKey());
            }
        }

        @Override
        public void onAdDisplayed() {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdReward() {
            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }

        @Override
        public void onAdNoReward(String errorMessage) {

        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdLoadFailed() {
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getKey(),  "PlayableInnerAdsRewardAdapter failed ");
            }
        }

    };
}
