/*
 * Loads and shows Google Mobile Ads rewarded ads for an Activity. load builds an AdRequest, marked
 * non-personalized when privacy info is not accepted. Then, on a single background thread, it
 * initializes MobileAds with appId if one is set, creates a RewardedAd for adUnitId and starts
 * loading. The loading flag blocks overlapping loads. The loaded flag is set by adLoadCallback and
 * cleared on open or close, so isReady can answer off the UI thread without querying the ad.
 * showCallback sends open, close and reward events to the inherited listener.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

public class AdMobNewRewardAdapter extends BaseRewardAdapter {

    private Activity activity;
    private LoadCallback loadCallback;
    private RewardedAd rewardedAd;
    /**
     * loading stays true from load until a load callback arrives or the task throws. loaded
     * mirrors a successful load, for callers off the UI thread.
     */
    private boolean loaded=false,loading=false;

    private AdMobNewRewardAdapter(Context context){
        activity=(Activity)context;
    }

    public static AdMobNewRewardAdapter newInstance(Context context){
        if(context instanceof Activity){
            return new AdMobNewRewardAdapter(context);
        }else {
            LogHelper.warnWithThrowable("AdmobNewRewardVideoAdapter newInstance: context is not activity",null);
            return null;
        }
    }

    @Override
    public void load(LoadCallback loadcb) {
        if(adConfig!=null){
            if(TextUtils.isEmpty(adConfig.adUnitId)){
                LogHelper.warn("AdmobNewRewardVideoAdapter 配置有错，请检查配置参数");
                if(loadcb!=null){
                    loadcb.onError(adConfig.getId(),"AdmobNewRewardVideoAdapter adUnitId is empty");
                }
                return;
            }
            // The callback is saved before the loading check. A repeated load while one is in
            // flight starts no second request, but it does change which callback gets the pending
            // result.
            loadCallback=loadcb;
            if(loading){
                return;
            }
            Bundle extras = new Bundle();
            // _noRefresh goes into the AdMob extras bundle. npa=1, which asks for non-personalized
            // ads, is added only when privacy info is not accepted.
            extras.putBoolean("_noRefresh", true);
            if(!AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity)){
                extras.putString("npa", "1");
            }
            final AdRequest.Builder builder=new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            final AdRequest adRequest=builder.build();
            // The flags are set before the task is queued, so a load called again before the task
            // runs returns early.
            loaded=false;
            loading=true;
            // The SDK calls run on the single-thread executor, so they run one after another. Any
            // Throwable there clears loading and reports its message to the callback.
            Helper.addToSingleThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(!TextUtils.isEmpty(adConfig.appId)){
                            MobileAds.initialize(activity,adConfig.appId);
                        }
                        rewardedAd=new RewardedAd(activity,adConfig.adUnitId);
                        AdMobNewRewardAdapter.super.markLoadStart();
                        rewardedAd.loadAd(adRequest,adLoadCallback);
                    }catch (Throwable throwable){
                        loading=false;
                        if(loadCallback!=null){
                            loadCallback.onError(adConfig.getId(),"AdmobNewRewardVideoAdapter failed with throwable: "+throwable.getMessage());
                        }
                    }
                }
            });
        }else {
            LogHelper.warn("AdmobNewRewardVideoAdapter mAffInfo == null");
        }
    }

    @Override
    public void show() {
        try {
            // When the ad is not ready, show does nothing.
            if(isReady()){
                rewardedAd.show(activity,showCallback);
            }
        }catch (Throwable throwable){
        }
    }

    @Override
    public void destroy() {
        try {
            rewardedAd.destroy();
        }catch (Throwable e){
        }
    }

    @Override
    public Object getAdObject() {
        return rewardedAd;
    }

    @Override
    public boolean supportsPreload() {
        // Preload is offered once load has created a RewardedAd, whether or not it has finished
        // loading.
        return getAdObject() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.ADMOB_NEW.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Off the UI thread the loaded flag is used in place of rewardedAd.isLoaded(). On the UI
        // thread the SDK's own state is checked.
        if(!Helper.isUIThread()){
            return rewardedAd != null&&loaded&&AdJarChecker.hasAdmobNewJars();
        }else {
            return rewardedAd != null && rewardedAd.isLoaded() && AdJarChecker.hasAdmobNewJars();
        }
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            loading=false;
            loaded=true;
            AdMobNewRewardAdapter.super.markLoaded();
            if(loadCallback!=null){
                loadCallback.onLoaded(adConfig.getId());
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            loading=false;
            loaded=false;
            if(loadCallback!=null){
                loadCallback.onError(adConfig.getId(),"AdmobNewRewardVideoAdapter failed with code: "+errorCode);
            }
        }
    };

    RewardedAdCallback showCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Clearing loaded on open makes isReady false off the UI thread as soon as the ad
            // starts, so the shown ad no longer counts as ready there.
            loaded=false;
            if(listener!=null){
                listener.onAdOpened();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            loaded=false;
            if(listener!=null){
                listener.onAdClosed();
            }
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            if(listener!=null){
                listener.onAdRewarded();
            }
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            LogHelper.warn("AdmobNewRewardVideoAdapter failed to show with code: "+errorCode);
        }
    };

}
