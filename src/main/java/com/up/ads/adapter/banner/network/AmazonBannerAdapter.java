/*
 * Wraps an Amazon AdLayout as a banner. load takes the app key from playableSlot and registers it
 * globally with AdRegistration on every call. It creates the layout once, with a size chosen from
 * adType, and installs a new listener that reports success or failure to that load's callback
 * while updating the base class's loading and lastLoadTime. Expand, collapse and dismiss events
 * are ignored, and no click reaches bannerListener.
 */
package com.up.ads.adapter.banner.network;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.LogHelper;

public class AmazonBannerAdapter extends BannerAdapter{

    private AdLayout adLayout;
    @Override
    public String getType() {
        return AdPlatform.AMAZON.getPlatformName();
    }

    @Override
    public void load(final BannerLoadCallback callback) {
        if(mAffInfo == null){
            LogHelper.warn("AmazonBannerAdapter mAffInfo == null");
            return;
        }
        // An empty playableSlot stops the load without calling callback.
        if(TextUtils.isEmpty(mAffInfo.playableSlot)){
            LogHelper.warn("AmazonBannerAdapter 配置有错，请检查配置参数");
            return;
        }
        AdRegistration.setAppKey(mAffInfo.playableSlot);
        // Any adType other than RECTANGLE, including BANNER, gets the 320x50 size, and the layout
        // fills its parent. The size is chosen only once, so a later setAdType has no effect until
        // destroy clears adLayout.
        if(adLayout == null){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if(adType == AdType.RECTANGLE){
                adLayout = new AdLayout(UPAdsSdk.getContext(), AdSize.SIZE_300x250);
            }else{
                adLayout = new AdLayout(UPAdsSdk.getContext(), AdSize.SIZE_320x50);
            }
            adLayout.setLayoutParams(layoutParams);
        }
        adLayout.setListener(new AdListener(){

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                if(callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                loading = false;
                if(callback != null) {
                    // The error text carries both the numeric code and the SDK's message.
                    callback.onError("AmazonBannerAdapter failed with code: " + String.valueOf(adError.getCode()) + " message: " + adError.getMessage());
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
            }

            @Override
            public void onAdCollapsed(Ad ad) {
            }

            @Override
            public void onAdDismissed(Ad ad) {
            }
        });
        markRequested();
        adLayout.loadAd();
    }

    @Override
    public View getView() {
        return adLayout;
    }

    @Override
    public void destroy() {
        // Any Throwable from the SDK's destroy is swallowed. loading is cleared first so it holds
        // even then, but adLayout stays set if destroy throws.
        try{
            loading = false;
            if(adLayout != null){
                adLayout.destroy();
                adLayout = null;
            }
        }catch (Throwable throwable){}
    }

}
