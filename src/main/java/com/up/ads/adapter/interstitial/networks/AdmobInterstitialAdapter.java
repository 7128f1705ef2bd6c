/*
 * Wraps an AdMob InterstitialAd behind the InterstitialAdapter contract. load checks the ad unit
 * id and builds the request, then hands listener registration and loadAd to Helper's single
 * thread. One shared AdListener sends load results to the LoadCallback saved by the latest load,
 * and sends open, close and leave-application events to the base listener. The volatile adLoaded
 * flag tracks load state for isReady calls made off the UI thread: it turns true on onAdLoaded and
 * false on a new load, a failure, an open or a close. destroy detaches the listener and drops the
 * ad, so load must run again before show.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

public class AdmobInterstitialAdapter extends InterstitialAdapter {

    /**
     * Created on the first load with that load's ad unit id and reused by later loads; only
     * destroy sets it back to null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Written by the load path and the SDK callbacks, and read by isReady from any thread, hence
     * volatile.
     */
    private volatile boolean adLoaded = false;
    /**
     * Replaced on every load, so a request still in flight reports its result to the newest
     * caller's callback.
     */
    private LoadCallback loadCallback;

    /**
     * The context argument is not kept; the ad is built later from UPAdsSdk.getContext().
     */
    private AdmobInterstitialAdapter(Context context) {
    }

    public static AdmobInterstitialAdapter create(Context context) {
        return new AdmobInterstitialAdapter(context);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public Object getAd() {
        return interstitialAd;
    }

    @Override
    public boolean hasAd() {
        // True as soon as an InterstitialAd object exists, even before it has loaded; isReady is
        // the check for load state.
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.ADMOB.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // isLoaded() is only queried on the UI thread; elsewhere the cached load state is used
        boolean loaded = Helper.isUIThread() ? interstitialAd != null && interstitialAd.isLoaded() : interstitialAd != null && adLoaded;
        // Readiness also requires AdJarChecker.hasAdmobJars(), whichever thread the state came
        // from.
        return loaded && AdJarChecker.hasAdmobJars();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        // When the ad is not ready, show does nothing and no callback reports it.
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo != null) {
            // Without an ad unit id the load returns after logging and reporting an error to the
            // callback.
            if (TextUtils.isEmpty(affInfo.adUnitId)) {
                LogHelper.warn("AdmobInterstitialAdapter 配置有错，请检查配置参数");
                if (callback != null) {
                    callback.onError(affInfo.getPlacementId(), "AdmobInterstitialAdapter adUnitId is empty");
                }
                return;
            }

            loadCallback = callback;

            Bundle extras = new Bundle();
            // When privacy info is not accepted, the extras carry npa=1, AdMob's request flag for
            // non-personalized ads; otherwise the bundle stays empty.
            if (!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())) {
                extras.putString("npa", "1");
            }
            final AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            // The ad unit id is set only when the ad is created, so a different affInfo.adUnitId
            // on a later load does not reach the existing ad.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(UPAdsSdk.getContext());
                interstitialAd.setAdUnitId(affInfo.adUnitId);
            }
            // Cleared before the request so that off-UI-thread isReady reports not ready until
            // onAdLoaded fires again.
            adLoaded = false;

            Helper.addToSingleThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialAd.setAdListener(adListener);
                        interstitialAd.loadAd(adRequest);
                    } catch (Throwable t) {
                        if (callback != null) {
                            callback.onError(affInfo.getPlacementId(), "AdmobInterstitialAdapter failed with throwable: " + t.getMessage());
                        }
                    }
                }
            });

        } else {
            LogHelper.warn("AdmobInterstitialAdapter mAffInfo == null");
            if (callback != null) {
                callback.onError(null, "AdmobInterstitialAdapter mAffInfo == null");
            }
        }
    }

    /**
     * Attached again on every load, on the single thread, just before loadAd.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();

            adLoaded = false;
            if (AdmobInterstitialAdapter.this.listener != null) {
                AdmobInterstitialAdapter.this.listener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

            adLoaded = false;
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getPlacementId(), "AdmobInterstitialAdapter failed with code: " + errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            if (AdmobInterstitialAdapter.this.listener != null) {
                // Leaving the application is reported to the listener as a click.
                AdmobInterstitialAdapter.this.listener.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            adLoaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getPlacementId());
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            // Opening clears the flag, so an ad that has been shown is not reported ready on other
            // threads until it loads again.
            adLoaded = false;
            if (AdmobInterstitialAdapter.this.listener != null) {
                AdmobInterstitialAdapter.this.listener.onAdOpened();
            }
        }
    };
}
