package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.up.ads.adapter.AdListenerHolder;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

/**
 * IronSource demand-only interstitial adapter, in which ads are addressed by instance id.
 */
public class IronsourceInterstitialAdapter extends InterstitialAdapter {

    private Activity activity;

    /**
     * Returns null unless context is an Activity, because the SDK is initialised with it; callers
     * must handle null.
     */
    public static IronsourceInterstitialAdapter create(Context context) {
        if (context instanceof Activity) {
            return new IronsourceInterstitialAdapter(context);
        }
        LogHelper.warnWithThrowable("IronsourceInterstitialAdapter newInstance: context is not activity", null);
        return null;
    }

    /**
     * Static, so IronSource is initialised only once per process, by whichever adapter instance
     * loads first.
     */
    private static boolean initialized;
    private String instanceId;

    private IronsourceInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }

    /**
     * The listener is kept in AdListenerHolder rather than baseAdListener, and the SDK listener
     * below reads it from there. destroy clears it.
     */
    @Override
    public void setAdListener(BaseAdListener adListener) {
        AdListenerHolder.setListener(adListener);
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        AdListenerHolder.setListener(null);
    }

    @Override
    public String getType() {
        return AdPlatform.IRONSOURCE.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return IronSource.isISDemandOnlyInterstitialReady(instanceId)
                && AdJarChecker.hasIronSourceJars();
    }

    private LoadCallback loadCallback;


    ISDemandOnlyInterstitialListener demandListener = new ISDemandOnlyInterstitialListener() {

        /**
         * Invoked when the Interstitial Ad Unit has opened.
         * This is the Interstitial Ad Unit equivalent of the Activity onResume(), meaning the Interstitial has appeared on top of all other Views.
         * @param instanceId A string value representing the instance id whose Ad Unit has interacted with the user.
         */
        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdOpened();
            }
        }

        /**
         * Invoked when an ad was clicked and the user will be leaving the Application.
         * @param instanceId A string value representing the instance id whose Ad Unit has interacted with the user.
         */
        @Override
        public void onInterstitialAdClicked(String instanceId) {
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClicked();
            }
        }

        /**
         * Invoked when the Interstitial Ad Unit has closed, and the user is about to return to the application.
         * @param instanceId A string value representing the instance id whose Ad Unit has interacted with the user.
         */
        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }


        @Override
        public void onInterstitialAdReady(String instanceId) {
            if (loadCallback != null) {
                // Keys are adPrefix + "_i_" + instanceId. For example, prefix "is" with instance
                // "2" gives "is_i_2", the same key that load reports.
                loadCallback.onLoaded(affInfo.adPrefix + "_i_" + instanceId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError error) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.adPrefix + "_i_" + instanceId, "IronsourceInterstitialAdapter failed with message: " + error.getErrorMessage());
            }
        }

        // A failed show ends the ad like a close, so the listener is not left waiting.
        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError error) {
            LogHelper.warn("IronsourceInterstitialAdapter show failed: " + error);
            if (AdListenerHolder.getListener() != null) {
                AdListenerHolder.getListener().onAdClosed();
            }
        }

        /**
         * Invoked after an Interstitial Ad Unit has been displayed on the screen.
         * @param instanceId A string value representing the instance id whose Ad Unit has interacted with the user.
         */
        @Override
        public void onInterstitialAdShowSucceeded(String instanceId) {

        }
    };

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("IronsourceInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.appKey)) {
            LogHelper.warn("IronsourceInterstitialAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(affInfo.adPrefix + "_i_" + instanceId, "IronsourceInterstitialAdapter appKey is empty");
            }
            return;
        }
        // instanceId is optional and falls back to "0"; only appKey is required.
        if (!TextUtils.isEmpty(affInfo.instanceId)) {
            instanceId = affInfo.instanceId;
        } else {
            instanceId = "0";
        }
        loadCallback = callback;
        // Consent and the SDK listener are set again on every real load, but init runs only the
        // first time.
        if (!initialized || !isReady()) {
            IronSource.setConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            IronSource.setISDemandOnlyInterstitialListener(demandListener);
            if (!initialized) {
                IronSource.initISDemandOnly(activity, affInfo.appKey, IronSource.AD_UNIT.INTERSTITIAL);
                initialized = true;
            }
            IronSource.loadISDemandOnlyInterstitial(instanceId);
        } else if (callback != null) {
            callback.onLoaded(affInfo.adPrefix + "_i_" + instanceId);
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            IronSource.showISDemandOnlyInterstitial(instanceId);
        }
    }

}
