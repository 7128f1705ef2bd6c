/*
 * Loads an AppLovin interstitial through an AppLovinSdk instance. The instance is keyed by
 * affInfo.sdkKey or, when that is empty, by the key AppLovinSdkUtils.retrieveSdkKey reads for the
 * app context. A dialog created on the first load carries display and click listeners that forward
 * to the base listener. The received AppLovinAd is kept and later passed to showAndRender. The
 * zoneId set on each load picks between a plain interstitial request and a zone request, and the
 * load listeners compare incoming ads against that field. isReady needs both the dialog and a
 * received ad; destroy clears both.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class ApplovinInterstitialAdapter extends InterstitialAdapter {

    /**
     * Used for the privacy setting, the SDK instance, the SDK key lookup and the dialog.
     */
    private Context context;
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Set only by adReceived and cleared only by destroy, so after a show isReady stays true until
     * destroy runs.
     */
    private AppLovinAd appLovinAd;
    /**
     * Read by the load listeners when an ad arrives, so they compare against the zone of the
     * latest load, not of their own request.
     */
    private String zoneId;

    private LoadCallback loadCallback;

    private ApplovinInterstitialAdapter(Context context) {
        this.context = context;
    }

    public static ApplovinInterstitialAdapter create(Context context) {
        return new ApplovinInterstitialAdapter(context);
    }

    @Override
    public void destroy() {
        if (interstitialDialog != null) {
            interstitialDialog.setAdClickListener(null);
            interstitialDialog.setAdDisplayListener(null);
            interstitialDialog = null;
        }
        this.appLovinAd = null;
    }

    @Override
    public String getType() {
        return AdPlatform.APPLOVIN.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return interstitialDialog != null && appLovinAd != null && AdJarChecker.hasAppLovinJars();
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
            interstitialDialog.showAndRender(appLovinAd);
        }
    }

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo != null) {
            loadCallback = callback;

            // The consent state is pushed to AppLovin on every load, before the SDK instance is
            // obtained.
            AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

            AppLovinSdk appLovinSdk = null;
            if (appLovinSdk == null) {
                String sdkKey = affInfo.sdkKey;
                if (TextUtils.isEmpty(sdkKey)) {
                    sdkKey = AppLovinSdkUtils.retrieveSdkKey(context);
                }
                AppLovinSdkSettings settings = new AppLovinSdkSettings();
                // Each load passes a fresh AppLovinSdkSettings along with the key and context.
                appLovinSdk = AppLovinSdk.getInstance(sdkKey, settings, context);
            }
            // If no instance is returned, the error goes to loadCallback and the dialog and
            // request are skipped.
            if (appLovinSdk == null) {
                if (loadCallback != null) {
                    loadCallback.onError(affInfo.getPlacementId(), "ApplovinInterstitialAdapter failed  with message: sdk is null");
                }
                return;
            }
            // The dialog is bound to the SDK instance from the first load and reused afterwards.
            if (interstitialDialog == null) {
                interstitialDialog = AppLovinInterstitialAd.create(appLovinSdk, context);
                interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });

                interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd ad) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
            }

            zoneId = affInfo.zoneId;
            if (TextUtils.isEmpty(zoneId)) {
                // Without a zone, the next ad of interstitial size is requested.
                appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        // The zone is checked again on arrival: if a later load set a zone, this
                        // zone-less ad is dropped and no callback fires.
                        if (TextUtils.isEmpty(zoneId)) {
                            appLovinAd = ad;
                            if (loadCallback != null) {
                                loadCallback.onLoaded(affInfo.getPlacementId());
                            }
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (loadCallback != null) {
                            loadCallback.onError(affInfo.getPlacementId(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                        }
                    }
                });
            } else {
                appLovinSdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad) {
                        if (!TextUtils.isEmpty(zoneId)) {
                            // Only an ad whose zone equals the current zoneId is kept. For
                            // example, loads for zone "A" then "B" while A is still pending: A's
                            // ad arrives, fails the check and is ignored silently.
                            if (ad.getZoneId().equals(zoneId)) {
                                appLovinAd = ad;
                                if (loadCallback != null) {
                                    loadCallback.onLoaded(affInfo.getPlacementId());
                                }
                            }
                        }
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (loadCallback != null) {
                            loadCallback.onError(affInfo.getPlacementId(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                        }
                    }
                });

            }
        } else {
            // A missing affInfo is only logged; the callback is not invoked.
            LogHelper.warn("ApplovinInterstitialAdapter mAffInfo == null");
        }
    }
}
