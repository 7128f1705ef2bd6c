/*
 * Serves rewarded-style ads through myTarget's InterstitialAd for the VK platform. load validates
 * the slot id and parses it as an integer placement, sets user consent, builds a new
 * InterstitialAd with the shared adListener and requests it. The listener flips adLoaded and
 * reports to loadCallback and rewardListener. isReady needs a loaded, not yet displayed ad plus
 * the VK jars, and show plays only when it holds. destroy detaches the listener and releases the
 * ad.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class VkRewardVideoAdapter extends BaseRewardAdapter{

    /**
     * 插屏广告
     */
    private InterstitialAd interstitialAd;

    /**
     * 广告是否加载完毕标志
     */
    private boolean adLoaded = false;
    private Context context;

    private LoadCallback loadCallback;


    /**
     * Instances are made only through create, which keeps the given context for consent lookup and
     * ad creation.
     */
    private VkRewardVideoAdapter(Context context) {
        this.context = context;
    }

    public static VkRewardVideoAdapter create(Context context)
    {

        return new VkRewardVideoAdapter(context);
    }

    @Override
    public void destroy() {
        if(interstitialAd != null){
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.VK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // adLoaded is cleared on display, dismissal and no-fill, so a loaded ad can be shown once.
        // hasVkJars is checked again here as well.
        return interstitialAd != null && adLoaded && AdJarChecker.hasVkJars();
    }

    @Override
    public void load(LoadCallback callback) {
        // A missing config returns without any callback, unlike the slot-id errors below.
        if(mAffInfo == null){
            LogHelper.warn("VkRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Without a slot id, load reports an error to the callback and returns.
        if(TextUtils.isEmpty(mAffInfo.slotId)){
            LogHelper.warn("VkRewardVideoAdapter 配置有错，请检查配置参数");
            if(callback != null){
                callback.onError(mAffInfo.getUniqueKey(), "VkRewardVideoAdapter slotId is empty");
            }
            return;
        }

        // Stored before the slot id is parsed, so listener events report to the newest caller even
        // if this load then fails its slot check.
        loadCallback = callback;

        int placementId = 0;
        try {
            // If slotId is not an integer, the configuration error is reported and no request is made.
            placementId = Integer.parseInt(mAffInfo.slotId);
        }catch (Throwable throwable){
            LogHelper.warn("VkRewardVideoAdapter 配置有错，请检查配置参数");
            if(callback != null){
                callback.onError(mAffInfo.getUniqueKey(), "VkRewardVideoAdapter invalid slotId: " + mAffInfo.slotId);
            }
            return;
        }

        // Consent is set on every load from AccessPrivacyInfoManager, before the ad object is
        // created.
        MyTargetPrivacy.setUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context));

        // 初始化 InterstitialAd
        interstitialAd = new InterstitialAd(placementId, context);

        // 设置广告监听器
        interstitialAd.setListener(adListener);
        // 标记广告未加载
        adLoaded = false;
        super.onLoadStart();
        // 发起广告请求
        interstitialAd.load();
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
            interstitialAd.show();
        }
    }

    /**
     * One listener instance serves every InterstitialAd this adapter creates. It reads mAffInfo
     * and loadCallback when an event arrives, so both reflect the latest load.
     */
    InterstitialAd.InterstitialAdListener adListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(InterstitialAd interstitialAd) {
            // The base class's onLoadSuccess runs before adLoaded is set and before the caller is
            // notified.
            VkRewardVideoAdapter.super.onLoadSuccess();
            adLoaded = true; // 标记广告已加载
            if(loadCallback != null){
                loadCallback.onLoaded(mAffInfo.getUniqueKey());
            }
        }

        @Override
        public void onNoAd(String message, InterstitialAd interstitialAd) {
            adLoaded = false; // 标记广告未加载
            if(loadCallback != null){
                loadCallback.onError(mAffInfo.getUniqueKey(), "VkRewardVideoAdapter failed with message: " + message);
            }
        }

        @Override
        public void onClick(InterstitialAd interstitialAd) {
            if(rewardListener != null){
                rewardListener.onAdClicked();
            }
        }

        @Override
        public void onDismiss(InterstitialAd interstitialAd) {
            adLoaded = false; // 标记广告未加载
            if(rewardListener != null){
                rewardListener.onAdClosed();
            }
        }

        // Completion raises no callback; rewardListener hears only opened, clicked and closed.
        @Override
        public void onVideoCompleted(InterstitialAd interstitialAd) {
        }

        @Override
        public void onDisplay(InterstitialAd interstitialAd) {
            adLoaded = false; // 标记广告未加载
            if(rewardListener != null){
                rewardListener.onAdOpened();
            }
        }
    };


}
