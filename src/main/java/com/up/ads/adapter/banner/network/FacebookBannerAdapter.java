/*
 * Wraps an Audience Network AdView as a banner. load validates the slot id, creates the view once
 * with a size from adType, installs a listener tied to the given callback and starts loadAd.
 * Success records lastLoadTime, and both success and error clear loading. Clicks go to
 * bannerListener, and impressions are not reported.
 */
package com.up.ads.adapter.banner.network;

import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.LogHelper;

public class FacebookBannerAdapter extends BannerAdapter{

    private AdView adView;
    @Override
    public String getType() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public void load(final BannerLoadCallback callback) {
        if(mAffInfo == null){
            LogHelper.warn("FacebookBannerAdapter mAffInfo == null");
            return;
        }
        // A missing config or slot id returns without notifying callback.
        if(TextUtils.isEmpty(mAffInfo.slotId)){
            LogHelper.warn("FacebookBannerAdapter 配置有错，请检查配置参数");
            return;
        }

        String adUnitId = mAffInfo.slotId;
        // The view is built only once, so its placement id and size stay fixed until destroy nulls
        // adView. Types other than RECTANGLE and BANNER get AdSize.INTERSTITIAL.
        if (adView == null) {
            if(adType == AdType.RECTANGLE){
                adView = new AdView(UPAdsSdk.getContext(), adUnitId, AdSize.RECTANGLE_HEIGHT_250);
            }else if(adType == AdType.BANNER){
                adView = new AdView(UPAdsSdk.getContext(), adUnitId, AdSize.BANNER_HEIGHT_50);
            }else{
                //默认
                adView = new AdView(UPAdsSdk.getContext(), adUnitId, AdSize.INTERSTITIAL);
            }
        }
        // Set a listener to get notified on changes or when the user interacts with the ad.
        adView.setAdListener(new AdListener() {
            // A new listener is set on each load, so results reach this call's callback and
            // replace any listener from an earlier load.
            @Override
            public void onError(Ad ad, AdError adError) {
                loading = false;
                if(callback != null) {
                    callback.onError("FacebookBannerAdapter failed with message: " + adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                if(callback != null){
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(bannerListener != null){
                    bannerListener.onClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        markRequested();
        adView.loadAd();
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void destroy() {
        // An exception from the SDK's destroy propagates to the caller, and adView stays set.
        loading = false;
        if(adView != null){
            adView.destroy();
            adView = null;
        }
    }
}
