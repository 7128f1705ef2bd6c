/*
 * Adapts the Maio SDK to BaseRewardAdapter. load rejects an empty or "0" placement and stores the
 * placement. The first call in the process initializes Maio with a listener bound to that call's
 * LoadCallback and this instance. Later loads report success only if the zone can already show,
 * and otherwise return silently. The listener forwards open, click, finish and close events only
 * for this instance's placementId. Showable-state changes and failures reach the first load's
 * callback for any zone.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.LogHelper;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class MaioRewardVideoAdapter extends BaseRewardAdapter{

    private String placementId;

    private Activity activity;

    /**
     * Public and static, so any instance or other class sees it; it is set before MaioAds.init is
     * called, not on the SDK's onInitialized.
     */
    public static boolean initialized = false;


    public static MaioRewardVideoAdapter newInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.warnWithThrowable("MaioRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new MaioRewardVideoAdapter(context);
    }

    private MaioRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getType() {
        return AdPlatform.MAIO.getPlatformName();
    }

    @Override
    public boolean isReady()   {
        try {
            return MaioAds.canShow(placementId) && AdJarChecker.hasMaioJars();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        if (mAffInfo == null) {
            LogHelper.warn("MaioRewardVideoAdapter mAffInfo == null");
            return;
        }
        // An invalid placement returns without calling loadCallback.onError, so the caller
        // receives no result.
        if (TextUtils.isEmpty(mAffInfo.placementId) || mAffInfo.placementId.equals("0")) {
            LogHelper.warn("MaioRewardVideoAdapter 广告位为空，请检查配置参数");
            return;
        }
        placementId = mAffInfo.placementId;
        // After the first init, a load reports the zone at once if it can show; otherwise the
        // listener given to init reports it when it becomes showable.
        if (initialized) {
            LogHelper.warn("MaioRewardVideoAdapter 已经初始化，不需要重复调用");
            // If the zone cannot show yet, nothing is reported on this call's callback.
            if (isReady()) {
                super.onCacheReady();
                if (loadCallback != null) {
                    loadCallback.onLoaded(mAffInfo.positionKey + "_" + placementId);
                }
            }
            return;
        }
        if (initialized) {
            return;
        }
        initialized = true;
        super.onLoadStart();
        // The anonymous listener captures this call's loadCallback (final) and this instance's
        // placementId and adListener for the life of the process.
        MaioAds.init(activity, mAffInfo.mediaId, new MaioAdsListener() {
            @Override
            public void onInitialized() {

            }

            @Override
            public void onChangedCanShow(String zoneId, boolean newState) {

                // Only a change to showable is reported; a change to not showable is ignored. The
                // key is positionKey + "_" + zoneId, e.g. "p1" and zone "z9" give "p1_z9".
                if (newState) {
                    MaioRewardVideoAdapter.super.onLoaded();
                    if (loadCallback != null) {
                        loadCallback.onLoaded(mAffInfo.positionKey + "_" + zoneId);
                    }
                }
            }

            @Override
            public void onStartedAd(String zoneId) {


            }



            // Ad events are only forwarded for this adapter's zone
            @Override
            public void onClickedAd(String zoneId) {
                if (!TextUtils.isEmpty(placementId) && placementId.equals(zoneId)) {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            }

            @Override
            public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {

                if (!TextUtils.isEmpty(placementId) && placementId.equals(zoneId)) {
                    // A skipped finish is not rewarded. Closing is reported separately through
                    // onClosedAd.
                    if (adListener != null && !skipped) {
                        // The reward is forwarded on any finish that was not skipped. Play time
                        // and duration are not checked.
                        adListener.onAdRewarded();
                    }
                }
            }


            @Override
            public void onClosedAd(String zoneId) {
                if (!TextUtils.isEmpty(placementId) && placementId.equals(zoneId)) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            }


            @Override
            public void onFailed(FailNotificationReason reason, String zoneId) {
                // Unlike the ad events, failures are not filtered by zone, so any zone's failure
                // reaches the first load's callback.
                if (loadCallback != null) {
                    loadCallback.onError(mAffInfo.positionKey + "_" + zoneId,  "MaioRewardVideoAdapter failed with message: " + reason);
                }
            }

            @Override
            public void onOpenAd(String zoneId) {
                if (!TextUtils.isEmpty(placementId) && placementId.equals(zoneId)) {
                    if (adListener != null) {
                        adListener.onAdOpened();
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
        // There is no isReady check here; placementId is null if no load got past the config
        // checks.
        MaioAds.show(placementId);
    }
}
