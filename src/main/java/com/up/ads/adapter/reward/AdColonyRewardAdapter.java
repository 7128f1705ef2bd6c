/*
 * Wraps AdColony's interstitial API as a rewarded-video adapter bound to an Activity. load checks
 * the config, configures the AdColony SDK through the static initialized flag, then requests an
 * interstitial for zoneId. interstitialListener stores the filled ad and sends load results to the
 * saved LoadCallback and show-time events to the inherited listener. show and isReady rely on the
 * interstitial set in onRequestFilled, and destroy releases it.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;

public class AdColonyRewardAdapter extends BaseRewardAdapter{

    private Activity activity;
    private AdColonyInterstitial interstitial;
    private LoadCallback loadCallback;
    /**
     * Static, so one configuration is shared by all instances in the process. It stays false if
     * AdColony.configure returns false, and the next load then tries to configure again.
     */
    private static boolean initialized=false;

    /**
     * Returns null for a non-Activity context, because the constructor casts the context to
     * Activity.
     */
    public static AdColonyRewardAdapter newInstance(Context context){
        if(context instanceof Activity){
            return new AdColonyRewardAdapter(context);
        }else {
            LogHelper.warnWithThrowable("AdcolonyRewardVideoAdapter newInstance: context is not activity",null);
            return null;
        }
    }

    public AdColonyRewardAdapter(Context context){
        this.activity=(Activity)context;
    }

    @Override
    public void load(LoadCallback cb) {
        if(adConfig!=null){
            // zoneIds, appId and zoneId are all required. On a missing value, load reports an error
            // to cb and returns.
            if(TextUtils.isEmpty(adConfig.zoneIds)||TextUtils.isEmpty(adConfig.appId)||TextUtils.isEmpty(adConfig.zoneId)){
                LogHelper.warn("AdcolonyRewardVideoAdapter 配置有错，请检查配置参数");
                if(cb!=null){
                    cb.onError(adConfig.getId(),"AdcolonyRewardVideoAdapter missing zoneIds, appId or zoneId");
                }
                return;
            }
            loadCallback=cb;

            // The GDPR consent string is "1" when privacy info has been accepted and "0"
            // otherwise. zoneIds is comma-separated: for example "a,b" becomes two zone ids
            // registered with configure. zoneId names the single zone requested below.
            if(!initialized){
                AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions()
                        .setGDPRConsentString(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity) ? "1" : "0" )
                        .setGDPRRequired(SpHelper.getBoolean(activity,"key_gdpr_check"));
                String[] adZoneArray = adConfig.zoneIds.split(",");
                initialized=AdColony.configure(activity, adColonyAppOptions, adConfig.appId, adZoneArray);
            }

            // Both dialogs are turned off, so AdColony shows no confirmation or results popup
            // around playback.
            AdColonyAdOptions ad_options = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
            // Marks the start of the load before the request goes out. markLoaded in
            // onRequestFilled pairs with it.
            super.markLoadStart();
            AdColony.requestInterstitial(adConfig.zoneId, interstitialListener,ad_options);
        }else {
            LogHelper.warn("AdcolonyRewardVideoAdapter mAffInfo == null");
        }
    }

    @Override
    public void show() {
        if(isReady()){
            interstitial.show();
        }
    }

    @Override
    public void destroy() {
        if(interstitial!=null){
            interstitial.destroy();
            interstitial.setListener(null);
            interstitial=null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.ADCOLONY.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Needs a filled, non-expired interstitial. Once the ad expires, isReady is false and show
        // does nothing until another load fills a new ad.
        return interstitial != null && !interstitial.isExpired() && AdJarChecker.hasAdColonyJars();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    AdColonyInterstitialListener interstitialListener = new AdColonyInterstitialListener(){
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // The filled ad becomes the one that show and isReady use.
            interstitial = ad;
            markLoaded();
            if(loadCallback!=null){
                loadCallback.onLoaded(adConfig.getId());
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone){
            super.onRequestNotFilled(zone);
            if(loadCallback!=null){
                loadCallback.onError(adConfig.getId(),"AdcolonyRewardVideoAdapter failed ");
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad){
            super.onClosed(ad);
            if(listener!=null){
                listener.onAdClosed();
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad){
            super.onOpened(ad);
            if(listener!=null){
                listener.onAdOpened();
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad){
            super.onClicked(ad);
            if(listener!=null){
                listener.onAdClicked();
            }
        }
    };

}
