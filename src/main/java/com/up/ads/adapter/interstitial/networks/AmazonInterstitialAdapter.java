/*
 * Wraps an Amazon InterstitialAd. load checks the app key and registers it with AdRegistration.
 * The first load creates the ad and attaches an anonymous listener, and every load then calls
 * loadAd on it. The listener sends load success and failure to the LoadCallback saved by the
 * latest load and forwards dismissal to the base listener; collapse and expand are only logged.
 * Readiness comes from the SDK's own isReady plus the jar check, and destroy detaches the listener
 * and drops the ad.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.LogHelper;

public class AmazonInterstitialAdapter extends InterstitialAdapter {

    private InterstitialAd interstitialAd;

    /**
     * Read by the listener when the SDK reports, so it always reflects the most recent load call.
     */
    private LoadCallback loadCallback;

    private AmazonInterstitialAdapter(Context context) {
    }

    public static AmazonInterstitialAdapter create(Context context) {
        return new AmazonInterstitialAdapter(context);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.AMAZON.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Unlike the AdMob adapter, no load flag is kept here; readiness is asked of the SDK ad
        // itself.
        return interstitialAd != null && interstitialAd.isReady() && AdJarChecker.hasAmazonJars();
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
            interstitialAd.showAd();
        }
    }

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo != null) {
            // Only the app key is checked. Without it the load returns after logging and
            // reporting an error to the callback.
            if (TextUtils.isEmpty(affInfo.appKey)) {
                LogHelper.warn("AmazonInterstitialAdapter 配置有错，请检查配置参数");
                if (callback != null) {
                    callback.onError(affInfo.getPlacementId(), "AmazonInterstitialAdapter appKey is empty");
                }
                return;
            }

            loadCallback = callback;

            // Set on every load before the ad is created; AdRegistration is static, so the key
            // applies process-wide.
            AdRegistration.setAppKey(affInfo.appKey);
            // The listener is attached only when the ad is created; later loads reuse it, and it
            // reads loadCallback at event time.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
                interstitialAd.setListener(new AdListener() {
                    @Override
                    public void onAdCollapsed(Ad ad) {
                        LogHelper.logInfo("onAdCollapsed");
                    }

                    @Override
                    public void onAdDismissed(Ad ad) {
                        LogHelper.logInfo("onAdDismissed");
                        // Only dismissal reaches the base listener; no opened or clicked event is
                        // forwarded by this adapter.
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdExpanded(Ad ad) {
                        LogHelper.logInfo("onAdExpanded");
                    }

                    @Override
                    public void onAdFailedToLoad(Ad ad, AdError error) {
                        if (loadCallback != null) {
                            // Both the SDK error code and message go into the error text.
                            loadCallback.onError(affInfo.getPlacementId(), "AmazonInterstitialAdapter failed with code: " + error.getCode() + " message: " + error.getMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad, AdProperties adProperties) {
                        if (loadCallback != null) {
                            loadCallback.onLoaded(affInfo.getPlacementId());
                        }
                    }
                });
            }
            interstitialAd.loadAd();
        } else {
            // With no affInfo the callback is not invoked, unlike the missing app key case, which
            // reports an error.
            LogHelper.warn("AmazonInterstitialAdapter mAffInfo == null");
        }
    }
}
