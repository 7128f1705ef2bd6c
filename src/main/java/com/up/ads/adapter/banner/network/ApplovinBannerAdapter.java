/*
 * Shows AppLovin banners and MRECs. load stores the callback and passes the rest to
 * Helper.addToSingleThread. That runnable sets the user-consent flag, gets an AppLovinSdk for the
 * configured or fallback key, replaces the view for the current adType and calls loadNextAd. Load
 * results reach the callback saved in loadCallback, which each load overwrites. Setup errors and
 * exceptions inside the runnable go to the callback captured by that call. Clicks go to
 * bannerListener, and loading and lastLoadTime follow the same base-class protocol as the other
 * banner adapters.
 */
package com.up.ads.adapter.banner.network;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

public class ApplovinBannerAdapter extends BannerAdapter {

    private AppLovinAdView adView;
    //应按每次load时进行保存
    private BannerLoadCallback loadCallback;

    @Override
    public String getType() {
        return AdPlatform.APPLOVIN.getPlatformName();
    }

    @Override
    public void load(final BannerLoadCallback callback) {
        // Only a missing config is checked here. An empty appKey is not an error, because the
        // runnable falls back to another key source.
        if(mAffInfo == null){
            LogHelper.warn("ApplovinBannerAdapter mAffInfo == null");
            return;
        }

        // Saved before the runnable is queued, so when loads overlap the load listener reports to
        // the newest callback.
        loadCallback = callback;

        Helper.addToSingleThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Context context = UPAdsSdk.getContext();
                    // Consent is pushed to AppLovin on every load, so a change in
                    // AccessPrivacyInfoManager applies to the next request.
                    AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);
                    AppLovinSdk sdk = null;
                    if(sdk == null) {
                        String sdkKey = mAffInfo.appKey;
                        if (TextUtils.isEmpty(sdkKey)) {
                            // With no appKey in the config, the key comes from
                            // AppLovinSdkUtils.retrieveSdkKey using the app context.
                            sdkKey = AppLovinSdkUtils.retrieveSdkKey(context);
                        }
                        sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
                    }

                    if(sdk == null){
                        return;
                    }

                    //create an ad size Banner or MREC
                    if(adView != null && (adType == AdType.RECTANGLE || adType == AdType.BANNER)) {
                        // For RECTANGLE and BANNER the old view is destroyed and a new one is
                        // built on every load, so getView returns a different object after each
                        // such load. Other types keep whatever view already exists.
                        adView.destroy();
                    }
                    if(adType == AdType.RECTANGLE) {
                        // The MREC is sized in pixels from its dp dimensions; for example, 300x250
                        // dp at density 2.0 gives a 600x500 layout.
                        adView = new AppLovinAdView(sdk,AppLovinAdSize.MREC, context);
                        //设置尺寸
                        adView.setLayoutParams(new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getWidth()), AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.MREC.getHeight())));
                    }else if(adType == AdType.BANNER) {
                        // The banner spans the parent's width, and only its height is converted
                        // from dp.
                        adView = new AppLovinAdView(sdk,AppLovinAdSize.BANNER, context);
                        //设置尺寸
                        adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(context, AppLovinAdSize.BANNER.getHeight())));
                    }

                    // Only RECTANGLE and BANNER create a view. For other types the load stops here
                    // if no earlier view exists, and an error is reported.
                    if(adView == null){
                        // This path uses the callback captured by this call and leaves loading
                        // untouched, because markRequested has not yet run for this load.
                        if(callback != null) {
                            callback.onError("ApplovinBannerAdapter unsupported ad type: " + adType);
                        }
                        return;
                    }
                    // Listeners are set on every load because the view may be new. They read
                    // loadCallback when the event arrives, not when they are attached.
                    adView.setAdLoadListener(new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            lastLoadTime = System.currentTimeMillis();
                            loading = false;
                            if(loadCallback != null) {
                                loadCallback.onLoaded();
                            }
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            loading = false;
                            if(loadCallback != null) {
                                loadCallback.onError("ApplovinBannerAdapter failed with code: " + errorCode);
                            }
                        }
                    });

                    adView.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            if(bannerListener != null){
                                bannerListener.onClicked();
                            }
                        }
                    });
                    markRequested();
                    adView.loadNextAd();

                }catch (Throwable throwable){
                    // Any failure inside the runnable clears loading and reports its message to
                    // the callback of this load.
                    loading = false;
                    if(callback != null) {
                        callback.onError("ApplovinBannerAdapter load failed: " + throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public View getView() {

        return adView;
    }

    @Override
    public void destroy() {
        try{
            loading = false;
            if(adView != null){
                adView.destroy();
                adView = null;
            }
        }catch (Throwable throwable){}
    }
}
