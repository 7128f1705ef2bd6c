/*
 * Adapts the IronSource demand-only rewarded video SDK to BaseRewardAdapter. load checks the
 * config, picks the instance id from rewardPlacement (or "0"), and on the first call in the
 * process sets consent, registers rewardListener and initializes the SDK. Later calls either
 * register this instance's listener again or, if an ad is already available, report it at once.
 * rewardListener reports load results to the stored LoadCallback through availability changes. It
 * forwards display events to the listener kept in the static AdListenerHolder, so they reach
 * whichever adapter last called setAdListener.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class IronSourceRewardVideoAdapter extends BaseRewardAdapter{

    /**
     * Set by load; null until load gets past its checks, so isReady and show called earlier query
     * the SDK with null.
     */
    private String instanceId;

    private Activity activity;



    /**
     * Shared by all instances: it becomes true right after initISDemandOnly is called, whatever
     * the SDK later reports.
     */
    private static boolean initialized = false;

    /**
     * True only from the first-init load until the first availability change, so an unavailable
     * report becomes onError only in that window.
     */
    private boolean loading = false;

    private LoadCallback loadCallback;

    /**
     * Returns null for a non-Activity context, so callers must check the result.
     */
    public static IronSourceRewardVideoAdapter newInstance(Context context) {
        if (!(context instanceof Activity)) {
            LogHelper.warnWithThrowable("IronsourceRewardVideoAdapter newInstance: context is not activity", null);
            return null;
        }
        return new IronSourceRewardVideoAdapter(context);
    }

    public IronSourceRewardVideoAdapter(Context context) {
        activity = (Activity) context;
    }

    /**
     * Stores the listener in the process-wide holder rather than in adListener, because the SDK
     * delivers every event through the single registered rewardListener.
     */
    @Override
    public void setAdListener(BaseAdListener adListener) {
        AdListenerHolder.setRewardListener(adListener);
    }

    @Override
    public void destroy() {
        // Clears the shared holder, so this also stops events for any other instance that
        // registered a listener.
        AdListenerHolder.setRewardListener(null);
    }

    @Override
    public String getType() {
        return AdPlatform.IRONSOURCE.getPlatformName();
    }



    @Override
    public boolean isReady() {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId) && AdJarChecker.hasIronSourceJars();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (mAffInfo == null) {
            LogHelper.warn("IronsourceRewardVideoAdapter mAffInfo == null");
            return;
        }
        // A missing appKey is reported through onError, but a null mAffInfo above returns with no
        // callback at all.
        if (TextUtils.isEmpty(mAffInfo.appKey)) {
            LogHelper.warn("IronsourceRewardVideoAdapter 配置有错，请检查配置参数");
            if (loadCallback != null) {
                // instanceId here still holds the value from an earlier load, or null on the first
                // call.
                loadCallback.onError(AdPlatform.IRONSOURCE.getPlatformName() + "_" + "r" + "_" + instanceId, "IronsourceRewardVideoAdapter appKey is empty");
            }
            return;
        }
        if (!TextUtils.isEmpty(mAffInfo.rewardPlacement)) {
            instanceId = mAffInfo.rewardPlacement;
        } else {
            // No placement configured: use the default instance id
            instanceId = "0";
        }
        this.loadCallback = loadCallback;
        // Not initialized: start init and wait for an availability callback. Initialized but not
        // available: re-register the listener and wait. Available: report the cached ad now.
        if (!initialized || !isReady()) {
            if (!initialized) {
                loading = true;
                super.onLoadStart();
                // Consent is passed before initISDemandOnly so that the SDK starts with it.
                IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
                IronSource.setISDemandOnlyRewardedVideoListener(rewardListener);
                IronSource.initISDemandOnly(activity, mAffInfo.appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
                initialized = true;
            } else {
                // Route SDK callbacks to the instance that is now waiting for a load.
                IronSource.setISDemandOnlyRewardedVideoListener(rewardListener);
            }
        } else {
            super.onCacheReady();
            if (this.loadCallback != null) {
                // This key is platform + "_" + instanceId, while the listener's keys add "_r_",
                // e.g. instance "3" gives name_3 here and name_r_3 there.
                this.loadCallback.onLoaded(AdPlatform.IRONSOURCE.getPlatformName() + "_" + instanceId);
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
            IronSource.showISDemandOnlyRewardedVideo(instanceId);
        }
    }

    /**
     * Shared across loads of this instance; the SDK only calls it after
     * setISDemandOnlyRewardedVideoListener has registered it.
     */
    ISDemandOnlyRewardedVideoListener rewardListener = new ISDemandOnlyRewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            if (null != AdListenerHolder.getRewardListener()) {
                AdListenerHolder.getRewardListener().onAdOpened();
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            if (null != AdListenerHolder.getRewardListener()) {
                AdListenerHolder.getRewardListener().onAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
            LogHelper.warn("IronsourceRewardVideoAdapter show failed: " + ironSourceError);
            if (null != AdListenerHolder.getRewardListener()) {
                AdListenerHolder.getRewardListener().onAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
            if (null != AdListenerHolder.getRewardListener()) {
                AdListenerHolder.getRewardListener().onAdClicked();
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String s, Placement placement) {

        }

        @Override
        public void onRewardedVideoAvailabilityChanged(String instanceId, boolean b) {
            if (b) {
                loading = false;
                IronSourceRewardVideoAdapter.super.onLoaded();
                if (loadCallback != null) {
                    loadCallback.onLoaded(AdPlatform.IRONSOURCE.getPlatformName() + "_" + "r" + "_" + instanceId);
                }
            }
            if (loading && !b) {
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onError(AdPlatform.IRONSOURCE.getPlatformName() + "_" + "r" + "_" + instanceId, "IronsourceRewardVideoAdapter failed ");
                }
            }

        }
    };


}
