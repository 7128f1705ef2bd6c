/*
 * Loads and shows a rewarded ad through BeldedorPlayableRewardAd. load checks for an appKey, then
 * gets an SDK instance for the stored Context and appKey and attaches rewardListener. It sets
 * debug mode from SettingsManager and starts a load on every call, with no cached-ad shortcut.
 * rewardListener reports load success or failure to the last LoadCallback and forwards open,
 * click, reward and close events to adListener. destroy detaches and destroys the instance, and
 * the next load fetches one again.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.app.BeldedorPlayableRewardAd;
import com.beldedor.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.LogHelper;

/**
 * Rewarded ads through the Beldedor playable SDK. Unlike the Activity-based adapters, it accepts any
 * Context.
 */
public class PlayableAdsRewardAdapter extends BaseRewardAdapter {

    private BeldedorPlayableRewardAd rewardAd;

    private Context context;

    private LoadCallback loadCallback;

    public static PlayableAdsRewardAdapter newInstance(Context context) {
        // Accepts any Context and never returns null, unlike the Activity-based adapters.
        return new PlayableAdsRewardAdapter(context);
    }

    private PlayableAdsRewardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        if (rewardAd != null) {
            rewardAd.setAdListener(null);
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.PLAYABLEADS.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // False before the first load or after destroy, when rewardAd is null.
        return (rewardAd != null && rewardAd.isReady()) && AdJarChecker.hasPlayableJars();
    }

    @Override
    public void load(LoadCallback loadCallback) {

        if (mAffInfo == null) {
            LogHelper.warn("PlayableAdsRewardAdapter mAffInfo == null");
            return;
        }
        // An empty appKey is reported through onError; a null mAffInfo above returns with no
        // callback.
        if (TextUtils.isEmpty(mAffInfo.appKey)) {
            LogHelper.warn("PlayableAdsRewardAdapter 配置有错，请检查配置参数");
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getKey(), "PlayableAdsRewardAdapter appKey is empty");
            }
            return;
        }


        this.loadCallback = loadCallback;
        // getInstance is called on every load with the current appKey and UPAdsSdk.sIsIpForeign,
        // then the listener is attached again.
        rewardAd = BeldedorPlayableRewardAd.getInstance(context, mAffInfo.appKey, UPAdsSdk.sIsIpForeign);
        rewardAd.setAdListener(rewardListener);
        // Any debug value above 0 turns on SDK debug output; 0 or below turns it off.
        rewardAd.setDebug(SettingsManager.getInstance().getDebugValue() > 0);
        super.onLoadStart();
        // A load is started even when an ad is already ready, so each load call waits for
        // onAdLoaded or onAdLoadFailed.
        rewardAd.load();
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
            // Any Throwable from show is swallowed, and no listener is told about it.
            try {
                rewardAd.show();
            } catch (Throwable e) {

            }
        }
    }

    PlayableRewardListener rewardListener = new PlayableRewardListener() {
        @Override
        public void onAdLoaded() {
            PlayableAdsRewardAdapter.super.onLoaded();
            if (loadCallback != null) {
                // The reported key is mAffInfo.getKey(), the same key the failure path uses.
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
                loadCallback.onError(mAffInfo.getKey(),  "PlayableAdsRewardAdapter failed ");
            }
        }
    };

}
