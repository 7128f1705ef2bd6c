/*
 * Adapts Unity Ads banners to the shared BannerAdapter contract. load requires both slotId, which
 * is passed to Unity initialization as the game id, and placement, which is the banner placement
 * to load. If Unity services are already initialized it loads at once; otherwise it starts
 * initialization and leaves the load to the monetization listener. Both paths register
 * bannerListener2, whose callbacks wrap the delivered view into bannerContainer, update loading
 * and lastLoadTime, and report to the stored BannerLoadCallback. getView hands out that container
 * and destroy empties it.
 */
package com.up.ads.adapter.banner.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.LogHelper;

public class UnityBannerAdapter extends BannerAdapter {

    /**
     * Casts the context without checking it, so a non-Activity context throws ClassCastException
     * here; newInstance does the check first.
     */
    public UnityBannerAdapter(Context context) {
        super();
        this.activity = (Activity) context;
    }

    /**
     * Logs a warning and returns null instead of an adapter when the context is not an Activity,
     * so callers must handle a null result.
     */
    public static UnityBannerAdapter newInstance(Context context) {
        if (context instanceof Activity) {
            return new UnityBannerAdapter(context);
        } else {
            LogHelper.warnWithThrowable("UnityBannerAdapter newInstance: context is not activity", null);
        }

        return null;
    }

    private Activity activity;
    /**
     * Outer container returned by getView; it is null until the first banner arrives and null
     * again after destroy.
     */
    private RelativeLayout bannerContainer;
    /**
     * Kept from the latest load call so the asynchronous banner callbacks can report to it; each
     * new load replaces it.
     */
    private BannerLoadCallback loadCallback;
    // Set while Unity services are still initializing; the banner is loaded once content is ready
    private boolean initPending;
    @Override
    public String getType() {
        return AdPlatform.UNITY.getPlatformName();
    }

    @Override
    public void load(BannerLoadCallback callback) {
        if(mAffInfo != null) {
            // Both ids are required; when either is empty the method logs a warning and returns
            // before storing the callback, so the caller receives no result at all.
            if(TextUtils.isEmpty(mAffInfo.slotId) || TextUtils.isEmpty(mAffInfo.placement)) {
                LogHelper.warn("UnityBannerAdapter \u914d\u7f6e\u6709\u9519\uff0c\u8bf7\u68c0\u67e5\u914d\u7f6e\u53c2\u6570");
                return;
            }
            this.loadCallback = callback;
            // When services are ready the banner is requested directly, with markRequested before
            // loadBanner, the same order the deferred path uses.
            if(UnityServices.isInitialized()) {
                this.markRequested();
                UnityServices.setDebugMode(false);
                UnityBanners.setBannerListener(this.bannerListener2);
                UnityBanners.loadBanner(this.activity, this.mAffInfo.placement);
            } else {
                // The flag is set before initialize so that the content-ready callback knows a
                // banner load is waiting.
                this.initPending = true;
                UnityMonetization.initialize(this.activity, this.mAffInfo.slotId, this.monetizationListener, false);
            }
        } else {
            LogHelper.warn("UnityBannerAdapter mAffInfo == null");
        }
    }

    @Override
    public View getView() {
        return bannerContainer;
    }

    /**
     * Any Throwable thrown while clearing the container is swallowed, so destroy never propagates
     * an exception; loading is reset first.
     */
    @Override
    public void destroy() {
        try {
            loading = false;
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer = null;
            }
        } catch (Throwable e) {
        }
    }


    IUnityMonetizationListener monetizationListener = new IUnityMonetizationListener() {
        @Override
        public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
            LogHelper.logInfo("UnityBannerAdapter onPlacementContentReady: " + placementId);


            // This callback carries a placement id and may run more than once; clearing the flag
            // first means only the first call after a deferred load starts a banner request.
            if (initPending) {
                initPending = false;
                markRequested();
                UnityBanners.setBannerListener(bannerListener2);
                UnityBanners.loadBanner(activity, mAffInfo.placement);
            }
        }

        @Override
        public void onPlacementContentStateChange(String s,
                                                   PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {

        }

        @Override
        public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {

        }
    };

    IUnityBannerListener bannerListener2 = new IUnityBannerListener() {

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            LogHelper.logInfo("UnityBannerAdapter onUnityBannerLoaded: " + placementId);

            // Fixed 320 by 50 dp slot, converted through the inherited dpToPx. The same params
            // object, centered horizontally, sizes both the Unity view inside the inner layout and
            // the inner layout inside bannerContainer.
            int width = dpToPx(320);
            int height = dpToPx(50);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

            RelativeLayout relativeLayout = new RelativeLayout(UPAdsSdk.getContext());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.removeAllViews();
            relativeLayout.addView(view, layoutParams);

            // A new container is built on every successful load, replacing the previous reference,
            // and it is created with the SDK context rather than the activity.
            bannerContainer = new RelativeLayout(UPAdsSdk.getContext());
            bannerContainer.removeAllViews();
            bannerContainer.addView(relativeLayout, layoutParams);
            loading = false;
            // The load time is recorded only on success, while loading is cleared on every
            // terminal callback, including unload and error.
            lastLoadTime = System.currentTimeMillis();
            if(loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        // An unload is reported to the load callback as a failure, with the placement id in the
        // message.
        @Override
        public void onUnityBannerUnloaded(String placementId) {
            loading = false;
            if(loadCallback != null) {
                loadCallback.onError("UnityBannerAdapter Unloaded with placementId: " + placementId);
            }
        }

        @Override
        public void onUnityBannerShow(String placementId) {

        }

        @Override
        public void onUnityBannerHide(String placementId) {

        }

        // Clicks go to the bannerListener inherited from BannerAdapter, not to the load callback;
        // show and hide events are ignored.
        @Override
        public void onUnityBannerClick(String s) {

            if (bannerListener != null) {
                bannerListener.onClicked();
            }
        }

        @Override
        public void onUnityBannerError(String placementId) {
            loading = false;

            if(loadCallback != null) {
                loadCallback.onError("UnityBannerAdapter Error with placementId: " + placementId);
            }
        }
    };

}
