/*
 * Loads and plays Vungle rewarded ads for one placement. load reads the app id from mediationKey
 * and the placement from placement. It then starts the SDK unless a start is already under way,
 * asks Vungle to load the placement, or reports at once that a cached ad is ready. Results come
 * back through the init callback, loadAdListener or playAdCallback; each ignores events for other
 * placement ids and reports to loadCallback or rewardListener. Readiness and showing defer to
 * Vungle.canPlayAd, and preloading is reported as supported while its hooks do nothing.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleRewardVideoAdapter extends BaseRewardAdapter {
    /**
     * Passed with the consent status to updateConsentStatus after init succeeds.
     */
    private static String sdkVersion = "1.0.0";
    private Context appContext;
    /**
     * Static, so every instance shares it. Only the first load starts Vungle.init, and the flag is
     * reset only when init fails, which lets a later load try again.
     */
    private static boolean initStarted = false;
    /**
     * 加载回调
     */
    private LoadCallback loadCallback;

    private String appId;
    private String placementId;

    /**
     * Keeps the application context rather than the context passed in.
     */
    private VungleRewardVideoAdapter(Context context){
        appContext = context.getApplicationContext();
    }

    public static VungleRewardVideoAdapter create(Context context){
        return new VungleRewardVideoAdapter(context);
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean supportsPreload() {
        return true;
    }

    @Override
    public String getType() {
        return AdPlatform.VUNGLE.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return Vungle.canPlayAd(placementId);
    }

    @Override
    public void load(LoadCallback callback) {
        if(mAffInfo == null){
            LogHelper.warn("VungleRewardVideoAdapter mAffInfo == null");
            return;
        }
        // Both the app id (mediationKey) and the placement are required. Otherwise load reports an
        // error to the callback and returns.
        if(TextUtils.isEmpty(mAffInfo.mediationKey) || TextUtils.isEmpty(mAffInfo.placement)){
            LogHelper.warn("VungleRewardVideoAdapter 配置有错，请检查配置参数");
            if(callback != null){
                callback.onError(mAffInfo.getUniqueKey(), "VungleRewardVideoAdapter missing mediationKey or placement");
            }
            return;
        }
        loadCallback = callback;

        appId = mAffInfo.mediationKey;
        placementId = mAffInfo.placement;

        try{
            // The || short-circuits, so isReady and canPlayAd are consulted only once the SDK is
            // initialized. There are three outcomes: if the SDK is not initialized, init runs
            // unless it has already started; if it is initialized but nothing is cached, requestAd
            // runs; if it is initialized and an ad is cached, success is reported at once.
            if(!Vungle.isInitialized() || !isReady()){
                //在vungle中，判断 canPlayAd 需要在初始化完毕才能判断
                if(!Vungle.isInitialized()){
                    // If another load already started init and it has not finished, this call
                    // makes no request and gets no callback from here. The pending init reports to
                    // the loadCallback of the instance that started it.
                    if(!initStarted){
                        initStarted = true;
                        Vungle.init(
                                appId,
                                appContext.getApplicationContext(),
                                new InitCallback() {
                                    @Override
                                    public void onSuccess() {
                                        try {
                                            Vungle.updateConsentStatus(AccessPrivacyInfoManager.isPrivacyInfoAccepted(appContext) ?
                                                    Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, sdkVersion);
                                        }catch (Throwable throwable){
                                            LogHelper.logInfo("vungle updateConsentStatus error with message: " + throwable.getMessage());
                                        }
                                        // The ad is requested only after init succeeds and the
                                        // consent update has been attempted.
                                        requestAd();
                                    }

                                    @Override
                                    public void onAutoCacheAdAvailable(String id) {
                                        // Auto-cache notices for other placements are ignored; a
                                        // matching one counts as a cached success.
                                        if(id.equals(placementId)) {
                                            VungleRewardVideoAdapter.super.onCachedLoadSuccess();
                                            if(loadCallback != null){
                                                loadCallback.onLoaded(mAffInfo.getUniqueKey());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        initStarted = false;
                                        if(loadCallback != null){
                                            loadCallback.onError(mAffInfo.getUniqueKey(), "VungleRewardVideoAdapter init failed, throwable: " + throwable);
                                        }
                                    }
                                }
                        );
                    }
                }else{
                    //广告尚未加载完成
                    requestAd();
                }
            }else {
                // An ad is already cached, so success is reported immediately through the callback
                // passed to this call.
                super.onCachedLoadSuccess();
                if(callback != null){
                    callback.onLoaded(mAffInfo.getUniqueKey());
                }
            }

        }catch (Throwable throwable){
            // Exceptions thrown synchronously by the SDK calls above land here and go to
            // loadCallback, which already holds this call's callback.
            if(loadCallback != null){
                loadCallback.onError(mAffInfo.getUniqueKey(), "VungleRewardVideoAdapter init exception: " + throwable);
            }
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void show() {
        // When canPlayAd is false, show does nothing and rewardListener hears nothing.
        if(isReady()){
            Vungle.playAd(placementId, new AdConfig(), playAdCallback);
        }
    }

    private void requestAd(){
        try{
            // onLoadStart marks a network load only on this path; the cached paths use
            // onCachedLoadSuccess instead.
            super.onLoadStart();
            Vungle.loadAd(placementId, loadAdListener);
        }catch (Throwable throwable){
            if(loadCallback != null){
                loadCallback.onError(mAffInfo.getUniqueKey(), "VungleRewardVideoAdapter failed, throwable: " + throwable);
            }
        }
    }

    LoadAdCallback loadAdListener = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            // Vungle reports by placement id, so loads of other placements are ignored.
            if(id.equals(placementId)) {
                VungleRewardVideoAdapter.super.onLoadSuccess();
                if(loadCallback != null){
                    loadCallback.onLoaded(mAffInfo.getUniqueKey());
                }
            }
        }

        @Override
        public void onError(String id, Throwable throwable) {
            if(id.equals(placementId) && loadCallback != null){
                loadCallback.onError(mAffInfo.getUniqueKey(), "VungleRewardVideoAdapter failed, throwable: " + throwable);
            }
        }
    };

    PlayAdCallback playAdCallback = new PlayAdCallback() {
        @Override
        public void onAdEnd(String id, boolean completed, boolean clicked) {
            // A click is reported before the close, and the completed flag is not forwarded.
            if(id.equals(placementId) && rewardListener != null){
                if(clicked){
                    rewardListener.onAdClicked();
                }
                rewardListener.onAdClosed();
            }
        }

        @Override
        public void onAdStart(String id) {
            if(id.equals(placementId) && rewardListener != null){
                rewardListener.onAdOpened();
            }
        }

        // Playback errors are not reported to rewardListener.
        @Override
        public void onError(String id, Throwable throwable) {

        }
    };
}
