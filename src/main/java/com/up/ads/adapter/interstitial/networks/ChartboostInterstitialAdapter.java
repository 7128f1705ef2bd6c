/*
 * Drives Chartboost's static API for one location. load checks appId and appSignature and defaults
 * an empty location to "Default". It then starts the SDK, caches an interstitial, or answers at
 * once if one is already cached. Initialization state is the shared
 * ChartboostRewardAdapter.initialized flag, which didInitialize sets before caching the
 * interstitial. The delegate is installed globally and routes cache, display, click and close
 * events for both interstitials and rewarded videos to this adapter's loadCallback and listener,
 * with ids built as adPrefix + "_" + location. An Activity context is required: create returns
 * null for any other context.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class ChartboostInterstitialAdapter extends InterstitialAdapter {

    /**
     * Passed to Chartboost's lifecycle calls, startWithAppId and restrictDataCollection.
     */
    private Activity activity;
    private LoadCallback loadCallback;

    private ChartboostInterstitialAdapter(Context context) {
        // create checks the type first, so this cast only ever sees an Activity.
        activity = (Activity) context;
    }

    public static ChartboostInterstitialAdapter create(Context context) {
        if (context instanceof Activity) {
            return new ChartboostInterstitialAdapter(context);
        } else {
            LogHelper.warnWithThrowable("ChartboostInterstitialAdapter newInstance: context is not activity", null);
            // Callers get null here and must check for it.
            return null;
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getType() {
        return AdPlatform.CHARTBOOST.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready means Chartboost reports a cached interstitial for affInfo.location, so affInfo
        // must already be set.
        return Chartboost.hasInterstitial(affInfo.location) && AdJarChecker.hasChartboostJars();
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
            // The onCreate, onStart and onResume lifecycle calls are repeated with the stored
            // activity before every show.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            Chartboost.showInterstitial(affInfo.location);
        }
    }

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo != null) {
            if (TextUtils.isEmpty(affInfo.appId)
                    || TextUtils.isEmpty(affInfo.appSignature)) {
                LogHelper.warn("ChartboostInterstitialAdapter 配置有错，请检查配置参数");
                if (callback != null) {
                    // The id is adPrefix + "_" + location: prefix "cb" and location "Main" give
                    // "cb_Main". The location may still be empty here because the default is
                    // applied afterwards.
                    callback.onError(affInfo.adPrefix + "_" + affInfo.location, "ChartboostInterstitialAdapter missing appId or appSignature");
                }
                return;
            }
            if (TextUtils.isEmpty(affInfo.location)) {
                LogHelper.warn("ChartboostInterstitialAdapter location is empty, set to default");
                // The default is written into affInfo itself, so later isReady, show and caching
                // calls use "Default".
                affInfo.location = "Default";
            }

            loadCallback = callback;

            // Not initialized: apply privacy, start the SDK and wait for didInitialize to cache.
            // Initialized but nothing cached: cache now. Initialized and cached: report loaded at
            // once through getPlacementId.
            if (!ChartboostRewardAdapter.initialized || !isReady()) {
                // The delegate is global, so whichever adapter set it last receives every
                // Chartboost event.
                Chartboost.setDelegate(chartboostDelegate);
                if (ChartboostRewardAdapter.initialized) {
                    Chartboost.cacheInterstitial(affInfo.location);
                } else {
                    boolean isAgree = AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity);
                    // Data collection is restricted exactly when privacy info has not been
                    // accepted.
                    Chartboost.restrictDataCollection(activity, !isAgree);
                    Chartboost.startWithAppId(activity, affInfo.appId, affInfo.appSignature);
                    Chartboost.onCreate(activity);
                    Chartboost.onStart(activity);
                    Chartboost.onResume(activity);
                }
            } else {
                if (callback != null) {
                    // This immediate success uses getPlacementId, while delegate events build the
                    // id from adPrefix and location.
                    callback.onLoaded(affInfo.getPlacementId());
                }
            }
        } else {
            LogHelper.warn("ChartboostInterstitialAdapter mAffInfo == null");
        }
    }

    ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);

            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.adPrefix + "_" + location);
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);

            // Because the delegate is global, a cached rewarded video is also reported as loaded
            // to this adapter's callback.
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.adPrefix + "_" + location);
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);

            // A click is reported as a click followed immediately by a close.
            if (listener != null) {
                listener.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);

            if (listener != null) {
                listener.onAdClicked();
            }
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);

            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);

            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);

            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);

            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);

            if (loadCallback != null) {
                loadCallback.onError(affInfo.adPrefix + "_" + location, "ChartboostInterstitialAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);

            if (loadCallback != null) {
                loadCallback.onError(affInfo.adPrefix + "_" + location, "ChartboostInterstitialAdapter failed with code: " + error.toString());
            }
        }

        @Override
        public void didInitialize() {
            super.didInitialize();

            // The flag is shared with the reward adapter, so later loads of either adapter skip
            // startWithAppId; the interstitial for the current location is then cached.
            ChartboostRewardAdapter.initialized = true;
            Chartboost.cacheInterstitial(affInfo.location);
        }
    };
}
