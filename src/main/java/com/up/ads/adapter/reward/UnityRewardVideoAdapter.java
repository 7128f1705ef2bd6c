/*
 * Adapts the Unity Ads SDK to BaseRewardAdapter. The first load in the process passes consent
 * metadata and initializes UnityAds with this instance's unityListener. Later loads either
 * register their own listener with setListener or report the ready placement at once.
 * unityListener reports readiness of rewardPlacement and SDK errors to the last LoadCallback. It
 * sends open, click and close events to the general listener slot of the static AdListenerHolder,
 * so they reach whichever adapter last called setAdListener.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MetaData;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class UnityRewardVideoAdapter extends BaseRewardAdapter {

    private Activity activity;

    /**
     * Static, so UnityAds.initialize runs once per process. Later loads register their own
     * listener with UnityAds.setListener.
     */
    private static boolean initialized = false;

    private LoadCallback loadCallback;

    public static UnityRewardVideoAdapter newInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.warnWithThrowable("UnityRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new UnityRewardVideoAdapter(context);
    }

    private UnityRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void setAdListener(BaseAdListener adListener) {
        // Uses the holder's general slot, which destroy clears for every adapter that reads it.
        AdListenerHolder.setListener(adListener);
    }

    @Override
    public void destroy() {
        AdListenerHolder.setListener(null);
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

    @Override
    public String getType() {
        return AdPlatform.UNITY.getPlatformName();
    }



    @Override
    public boolean isReady() {
        // Reads rewardPlacement straight from mAffInfo, so mAffInfo must be set before this is
        // called.
        return UnityAds.isReady(mAffInfo.rewardPlacement) && AdJarChecker.hasUnityJars();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        if (mAffInfo == null) {
            LogHelper.warn("UnityRewardVideoAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(mAffInfo.gameId) || TextUtils.isEmpty(mAffInfo.rewardPlacement)) {
            LogHelper.warn("UnityRewardVideoAdapter 配置有错，请检查配置参数");
            if (loadCallback != null) {
                // The error key is positionKey + "_" + rewardPlacement, e.g. "p1_" when the
                // placement is empty.
                loadCallback.onError(mAffInfo.positionKey + "_" + mAffInfo.rewardPlacement, "UnityRewardVideoAdapter missing gameId or rewardPlacement");
            }
            return;
        }
        this.loadCallback = loadCallback;
        // Three cases. If not initialized, init and wait for onUnityAdsReady. If initialized but
        // not ready, register this listener and wait. If ready, report the cached ad at once.
        if (!initialized || !isReady()) {
            if (!initialized) {
                super.onLoadStart();
                // Pass the GDPR consent state to Unity before initializing
                MetaData unityConsent = new MetaData(activity);
                unityConsent.set("gdpr.consent", AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                unityConsent.commit();
                // Set before initialize, so a second load during init takes the setListener
                // branch.
                initialized = true;
                UnityAds.initialize(activity, mAffInfo.gameId, unityListener);
            } else {
                UnityAds.setListener(unityListener);
            }
        } else {
            super.onCacheReady();
            if (this.loadCallback != null) {
                // This path reports mAffInfo.getKey(), while onUnityAdsReady reports positionKey +
                // "_" + placement.
                this.loadCallback.onLoaded(mAffInfo.getKey());
            }
        }
    }


    @Override
    public void show() {
        if (isReady()) {
            UnityAds.show(activity, mAffInfo.rewardPlacement);
        }
    }

    IUnityAdsExtendedListener unityListener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {


            if (null != AdListenerHolder.getListener()) {
                AdListenerHolder.getListener().onAdClosed();
            }

        }

        @Override
        public void onUnityAdsReady(String s) {
            LogHelper.logInfo("UnityRewardVideoAdapter onUnityAdsReady: " + s);
            // Fires for any ready placement; only rewardPlacement is reported. The key is positionKey +
            // "_" + placement, e.g. "p1" and "video" give "p1_video".
            if (!mAffInfo.rewardPlacement.equals(s)) {
                return;
            }
            UnityRewardVideoAdapter.super.onLoaded();
            if (loadCallback != null) {
                loadCallback.onLoaded(mAffInfo.positionKey + "_" + s);
            }
        }

        @Override
        public void onUnityAdsStart(String s) {
            // Start events are not filtered by placement, so any placement's start reaches the
            // holder's listener.
            if (null != AdListenerHolder.getListener()) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }


        @Override
        public void onUnityAdsClick(String s) {


            if (null != AdListenerHolder.getListener()) {
                AdListenerHolder.getListener().onAdClicked();
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState t1) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            // Errors go to the last load's callback even when they happen after loading; the key
            // appends the SDK's second argument to positionKey.
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.positionKey + "_" + s,  "UnityRewardVideoAdapter failed with code: " + unityAdsError.toString());
            }
        }
    };


}
