/*
 * Adapts AppLovin incentivized interstitials to the reward-adapter interface. load passes the
 * consent flag to AppLovin and obtains an AppLovinSdk, using the configured sdkKey or the one in
 * app resources. It then creates an interstitial for zoneId, or for the default zone, and preloads
 * it. loadListener reports results to the saved LoadCallback. show plays the ad for
 * adConfig.placement, and displayListener and clickListener send open, close and click events to
 * the inherited listener.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class AppLovinRewardAdapter extends BaseRewardAdapter{

    private Context context;
    private LoadCallback loadCallback;
    private String zoneId;
    private AppLovinIncentivizedInterstitial incentivized;

    /**
     * Accepts any Context, unlike the adapters that require an Activity. The same context is used
     * for the SDK and for show.
     */
    public static AppLovinRewardAdapter newInstance(Context context){
        return new AppLovinRewardAdapter(context);
    }

    private AppLovinRewardAdapter(Context context){
        this.context=context;
    }

    @Override
    public void load(LoadCallback cb) {
        if(adConfig!=null){
            loadCallback=cb;
            // Consent is sent to AppLovin on every load, so a change in accepted privacy info
            // takes effect on the next load.
            AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context),context);
            AppLovinSdk sdk = null;
            if(sdk==null){
                String appLovinSdkKey= adConfig.sdkKey;

                //use custom sdkKey or resource sdkKey
                if(TextUtils.isEmpty(appLovinSdkKey)){
                    appLovinSdkKey = AppLovinSdkUtils.retrieveSdkKey(context);
                }
                // A fresh settings object with default values is used for each load.
                AppLovinSdkSettings settings = new AppLovinSdkSettings();
                sdk = AppLovinSdk.getInstance(appLovinSdkKey, settings, context);
            }
            if(sdk==null){
                if(loadCallback!=null){
                    loadCallback.onError(adConfig.getId(),"ApplovinRewardVideoAdapter failed  with message: sdk is null");
                }
                return;
            }
            zoneId = adConfig.zoneId;
            // An empty zoneId creates an interstitial for AppLovin's default zone. adReceived also
            // reads the zoneId field to filter which ads count.
            if(!TextUtils.isEmpty(zoneId)){
                incentivized = AppLovinIncentivizedInterstitial.create(zoneId,sdk);
            }else {
                incentivized = AppLovinIncentivizedInterstitial.create(sdk);
            }
            // Preloading starts only when create returned an interstitial.
            if(incentivized!=null){
                super.markLoadStart();
                incentivized.preload(loadListener);
            }
        }else {
            LogHelper.warn("ApplovinRewardVideoAdapter mAffInfo == null");
        }
    }

    @Override
    public Object getAdObject() {
        return incentivized;
    }

    @Override
    public void show() {
        if(isReady()){
            // The two nulls are the reward and video-playback listeners, so this adapter never
            // calls onAdRewarded.
            incentivized.show(context, adConfig.placement,null,null,displayListener,clickListener);
        }
    }

    @Override
    public void destroy() {
        if(incentivized!=null){
            // Only drops the reference. No AppLovin cleanup method is called.
            incentivized = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.APPLOVIN.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return incentivized!=null&&incentivized.isAdReadyToDisplay() && AdJarChecker.hasAppLovinJars();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener(){

        @Override
        public void adReceived(AppLovinAd ad) {
            // A received ad is reported as loaded when no zoneId is configured or its zone equals the configured zoneId.
            if(TextUtils.isEmpty(zoneId)||zoneId.equals(ad.getZoneId())) {
                // An ad from another zone is ignored, and the callback is not called for it.
                markLoaded();
                if(loadCallback!=null){
                    loadCallback.onLoaded(adConfig.getId());
                }
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // errorCode is AppLovin's load error code, passed through in the message text.
            if(loadCallback!=null){
                loadCallback.onError(adConfig.getId(),"ApplovinRewardVideoAdapter failed with code: "+errorCode);
            }
        }
    };

    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            if(listener!=null){
                listener.onAdClosed();
            }
        }
    };

    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    };

}
