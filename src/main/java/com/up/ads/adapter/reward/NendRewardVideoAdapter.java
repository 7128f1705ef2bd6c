/*
 * Adapts the Nend rewarded video SDK to BaseRewardAdapter. load checks that an apiKey and a
 * non-zero spotId are configured. If nothing is loaded, it creates or reuses one
 * NendAdRewardedVideo on the SDK-wide context, attaches rewardListener and starts a load; if an ad
 * is already loaded, it reports it at once. rewardListener reports load results to the last
 * LoadCallback and forwards open, close, click and reward events to adListener. destroy detaches
 * and releases the video so the next load creates a new one.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.LogHelper;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

public class NendRewardVideoAdapter extends BaseRewardAdapter{

    /**
     * Null before the first load and after destroy; otherwise reused across loads.
     */
    private NendAdRewardedVideo rewardedVideo;

    private Activity activity;
    private LoadCallback loadCallback;

    public static NendRewardVideoAdapter newInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.warnWithThrowable("NendRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new NendRewardVideoAdapter(context);
    }

    private NendRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void destroy() {
        // Detaching the listener before release stops late SDK callbacks from reaching this
        // adapter.
        if (rewardedVideo != null) {
            rewardedVideo.setAdListener(null);
            rewardedVideo.releaseAd();
            rewardedVideo = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.NEND.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // False before the first load and after destroy, because rewardedVideo is null then.
        return rewardedVideo != null && rewardedVideo.isLoaded() && AdJarChecker.hasNendJars();
    }

    @Override
    public void load(final LoadCallback loadCallback) {

        if (mAffInfo == null) {
            LogHelper.warn("NendRewardVideoAdapter mAffInfo == null");
            return;
        }
        // A spotId of 0 counts as unconfigured, the same as an empty apiKey.
        if (TextUtils.isEmpty(mAffInfo.apiKey) || mAffInfo.spotId == 0) {
            LogHelper.warn("NendRewardVideoAdapter 配置有错，请检查配置参数");
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getKey(), "NendRewardVideoAdapter missing apiKey or spotId");
            }
            return;
        }
        this.loadCallback = loadCallback;
        final String key = mAffInfo.apiKey;
        final int spotId = mAffInfo.spotId;
        if (!isReady()) {
            if (rewardedVideo == null) {
                // Built only when null, so apiKey or spotId changes in mAffInfo take effect only
                // after destroy.
                rewardedVideo = new NendAdRewardedVideo(UPAdsSdk.getContext(), spotId, key);
            }
            rewardedVideo.setAdListener(rewardListener);
            super.onLoadStart();
            rewardedVideo.loadAd();
        }else {
            super.onCacheReady();
            // The listener is attached again so that events for the cached ad go to this adapter's
            // rewardListener.
            rewardedVideo.setAdListener(rewardListener);
            if (this.loadCallback != null) {
                this.loadCallback.onLoaded(mAffInfo.getKey());
            }
        }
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
            // The video is built with UPAdsSdk's context, but it is shown on the Activity passed
            // to newInstance.
            rewardedVideo.showAd(activity);
        }
    }

    NendAdRewardedListener rewardListener = new NendAdRewardedListener() {
        @Override
        public void onStarted(NendAdVideo nendAdVideo) {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onStopped(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onCompleted(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onFailedToPlay(NendAdVideo nendAdVideo) {

        }



        @Override
        public void onClosed(NendAdVideo nendAdVideo) {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onLoaded(NendAdVideo nendAdVideo) {
            // The base state is updated first, then the key from mAffInfo.getKey() is reported,
            // the same key the error paths use.
            NendRewardVideoAdapter.super.onLoaded();
            if (loadCallback != null) {
                loadCallback.onLoaded(mAffInfo.getKey());
            }
        }

        @Override
        public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
            if (loadCallback != null) {
                // The SDK's integer failure code is appended to the message, e.g. code 204 gives
                // "... failed with code: 204".
                loadCallback.onError(mAffInfo.getKey(),  "NendRewardVideoAdapter failed with code: " + i);
            }
        }

        @Override
        public void onAdClicked(NendAdVideo nendAdVideo) {
            if (adListener != null) {
                    adListener.onAdClicked();
            }
        }

        @Override
        public void onInformationClicked(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onShown(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
            // The reward is forwarded from this SDK callback; onCompleted does not report it.
            if (adListener != null) {
                adListener.onAdRewarded();
            }
        }
    };

}
