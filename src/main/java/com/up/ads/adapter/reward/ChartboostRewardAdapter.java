/*
 * Loads and shows Chartboost rewarded videos through Chartboost's static API for one config and
 * Activity. The first load starts Chartboost with the app id and signature and replays the
 * lifecycle calls. The delegate's didInitialize then sets the shared flag and caches a video.
 * Later loads cache directly, or report loaded at once when a video is already cached. The
 * delegate ignores cache results for other locations and forwards display, click, completion and
 * close to the base listener.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * Reward adapter over the static Chartboost API. Chartboost is started once per process; the flag
 * initialized is shared with ChartboostInterstitialAdapter.
 */
public class ChartboostRewardAdapter extends BaseRewardAdapter {

    /** Set once Chartboost reported didInitialize. */
    public static boolean initialized = false;

    private final Activity activity;
    private LoadCallback loadCallback;

    private ChartboostRewardAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Null when the context is not an Activity. */
    public static ChartboostRewardAdapter newInstance(Context context) {
        // Chartboost's start and lifecycle calls take an Activity, so any other context gives no
        // adapter.
        if (context instanceof Activity) {
            return new ChartboostRewardAdapter((Activity) context);
        }
        LogHelper.warnWithThrowable("ChartboostRewardAdapter newInstance: context is not activity", null);
        return null;
    }

    /**
     * Writes "Default" back into the config when it names no location, so every later call uses
     * the same location string. adConfig must be non-null here.
     */
    private String location() {
        if (TextUtils.isEmpty(adConfig.location)) {
            adConfig.location = "Default";
        }
        return adConfig.location;
    }

    @Override
    public void load(LoadCallback callback) {
        if (adConfig == null) {
            LogHelper.warn("ChartboostRewardAdapter mAffInfo == null");
            return;
        }
        // Both values are passed to startWithAppId, so if either is missing the load ends with an
        // error right away.
        if (TextUtils.isEmpty(adConfig.appId) || TextUtils.isEmpty(adConfig.appSignature)) {
            LogHelper.warn("ChartboostRewardAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(adConfig.getId(), "ChartboostRewardAdapter missing appId or appSignature");
            }
            return;
        }
        loadCallback = callback;
        // A video already cached for this location counts as loaded without a new request. For
        // example, a second load after a successful cache calls onLoaded at once.
        if (initialized && isReady()) {
            onCacheReady();
            if (loadCallback != null) {
                loadCallback.onLoaded(adConfig.getId());
            }
            return;
        }
        markLoadStart();
        // Chartboost holds one delegate set by a static call, so it is set again on each load and
        // show to route callbacks to this adapter.
        Chartboost.setDelegate(delegate);
        if (initialized) {
            // Once initialized, only a cache request is needed; its result arrives through
            // didCacheRewardedVideo.
            Chartboost.cacheRewardedVideo(location());
        } else {
            // Data collection is restricted before the first start whenever the privacy info is
            // not accepted.
            Chartboost.restrictDataCollection(activity, !AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            Chartboost.startWithAppId(activity, adConfig.appId, adConfig.appSignature);
            // The lifecycle calls are replayed for the activity in the order create, start,
            // resume.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            Chartboost.setDelegate(delegate);
            Chartboost.showRewardedVideo(location());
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
        // adConfig is checked first because location() reads it.
        return adConfig != null && Chartboost.hasRewardedVideo(location()) && AdJarChecker.hasChartboostJars();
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

    private final ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didInitialize() {
            super.didInitialize();
            // From here on, loads cache directly instead of starting Chartboost again.
            initialized = true;
            // Caching starts here because the first load stops after the start call and issues no
            // cache request.
            Chartboost.cacheRewardedVideo(location());
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            super.didCacheRewardedVideo(location);
            // Results for other locations come from other users of the static API and are skipped.
            if (!location().equals(location)) {
                return;
            }
            markLoaded();
            if (loadCallback != null) {
                loadCallback.onLoaded(adConfig.getId());
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            super.didFailToLoadRewardedVideo(location, error);
            if (!location().equals(location)) {
                return;
            }
            if (loadCallback != null) {
                loadCallback.onError(adConfig.getId(), "ChartboostRewardAdapter failed with code: " + error);
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            super.didDisplayRewardedVideo(location);
            if (listener != null) listener.onAdOpened();
        }

        @Override
        public void didClickRewardedVideo(String location) {
            super.didClickRewardedVideo(location);
            if (listener != null) listener.onAdClicked();
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            super.didCompleteRewardedVideo(location, reward);
            // Only the event is forwarded; the reward amount Chartboost passes is dropped.
            if (listener != null) listener.onAdRewarded();
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            super.didCloseRewardedVideo(location);
            if (listener != null) listener.onAdClosed();
        }
    };
}
