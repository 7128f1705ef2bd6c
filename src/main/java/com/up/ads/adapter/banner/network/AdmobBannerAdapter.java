/*
 * Loads and holds one AdMob banner view. load checks the configuration, builds a request that asks
 * for non-personalized ads when privacy consent is missing, and creates the AdView on first use
 * with a size picked from adType. It then attaches a fresh listener bound to the caller's
 * callback, marks the base class as requested and starts loading. The listener updates the loading
 * and lastLoadTime fields that the base class reads, and getView hands out the same view until
 * destroy drops it.
 */
package com.up.ads.adapter.banner.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class AdmobBannerAdapter extends BannerAdapter{
    private AdView adView;

    @Override
    public String getType() {
        return AdPlatform.ADMOB.getPlatformName();
    }

    @Override
    public void load(final BannerLoadCallback callback) {
        // Both configuration checks return without calling callback, so the caller gets neither
        // onLoaded nor onError in these cases.
        if(mAffInfo == null){
            LogHelper.warn("AdmobBannerAdapter mAffInfo == null");
            return;
        }
        if(TextUtils.isEmpty(mAffInfo.slotId)){
            LogHelper.warn("AdmobBannerAdapter 配置有错，请检查配置参数");
            return;
        }
        Bundle extras = new Bundle();
        if(!AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext())){
            // npa set to 1 is the AdMob network extra that requests non-personalized ads; when
            // consent is accepted the bundle stays empty.
            extras.putString("npa", "1");
        }

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // The view, its ad unit and its size are fixed when it is first created. Later changes to
        // slotId or adType take effect only after destroy sets adView back to null.
        if(adView == null){
            adView = new AdView(UPAdsSdk.getContext());
            adView.setAdUnitId(mAffInfo.slotId);

            if(adType == AdType.RECTANGLE){
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }else if(adType == AdType.BANNER){
                adView.setAdSize(AdSize.BANNER);
            }else {
                //默认
                adView.setAdSize(AdSize.SMART_BANNER);
            }
        }
        // The listener is replaced on every load so that results reach the latest callback, not
        // one from an earlier load on the reused view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                lastLoadTime = System.currentTimeMillis();
                loading = false;
                if(callback != null){
                    callback.onLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int code) {
                loading = false;
                if(callback != null){
                    callback.onError("AdmobBannerAdapter failed with code: " + code);
                }
            }

            @Override
            public void onAdLeftApplication() {
                if(bannerListener != null){
                    bannerListener.onClicked();
                }
            }
        });
        // Runs before loadAd so that loading and requestTime are set before any listener callback
        // can clear loading.
        markRequested();
        adView.loadAd(request);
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
