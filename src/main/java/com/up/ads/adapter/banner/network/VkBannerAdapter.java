/*
 * Adapts myTarget (VK) banners to the BannerAdapter contract. load validates and parses the
 * numeric slot id, applies the stored privacy consent through MyTargetPrivacy, and creates a
 * MyTargetView sized by adType. It then attaches viewListener and starts loading. viewListener
 * starts the view once it has loaded and reports success, no-fill and clicks through loadCallback
 * and bannerListener; destroy releases the view.
 */
package com.up.ads.adapter.banner.network;

import android.text.TextUtils;
import android.view.View;

import com.my.target.ads.MyTargetView;
import com.my.target.common.MyTargetPrivacy;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;

public class VkBannerAdapter extends BannerAdapter {


    private MyTargetView bannerView;
    private BannerLoadCallback loadCallback;
    @Override
    public String getType() {
        return AdPlatform.VK.getPlatformName();
    }

    @Override
    public void load(BannerLoadCallback callback) {
        if(mAffInfo != null) {
            // A slot id of "0" is treated as missing, like an empty one; the method then only logs
            // and returns.
            if(TextUtils.isEmpty(mAffInfo.slotId) || mAffInfo.slotId.equals("0")) {
                LogHelper.warn("VkBannerAdapter 配置有错，请检查配置参数");
                return;
            }
            // The callback is stored before parsing, so a non-numeric slot id leaves it set but
            // never invoked for this call.
            this.loadCallback = callback;
            int slotId = 0;
            // For example "12345" becomes 12345, while text such as "12a" throws and ends the load
            // after a warning.
            try {
                slotId = Integer.parseInt(mAffInfo.slotId);
            } catch (Throwable e) {
                LogHelper.warn("VkBannerAdapter 配置有错，请检查配置参数");
                return;
            }

            // Consent is read and applied on every load, before the view is created, so a change
            // in the stored choice takes effect at the next request.
            boolean consent = AccessPrivacyInfoManager.isPrivacyInfoAccepted(UPAdsSdk.getContext());
            MyTargetPrivacy.setUserConsent(consent);
            // The second init argument selects the ad size: 1 for rectangle, 0 for banner
            if(adType == AdType.RECTANGLE) {
                bannerView = new MyTargetView(UPAdsSdk.getContext());
                bannerView.init(slotId, 1);
            } else if (adType == AdType.BANNER){
                bannerView = new MyTargetView(UPAdsSdk.getContext());
                bannerView.init(slotId, 0);
            }

            bannerView.setListener(viewListener);
            this.markRequested();

            // Start loading the ad
            bannerView.load();
        } else {
            LogHelper.warn("VkBannerAdapter mAffInfo == null");
        }
    }

    /**
     * Returns the view as soon as load has created it, before the ad has arrived; it is null
     * before any load and after destroy.
     */
    @Override
    public View getView() {
        return bannerView;
    }

    /**
     * Destroys the native view and drops the reference, so a later load builds a new one.
     */
    @Override
    public void destroy() {
       loading = false;
       if(bannerView != null) {
           bannerView.destroy();
           bannerView = null;
       }
    }


    // Listener for the ad request result
    MyTargetView.MyTargetViewListener viewListener = new MyTargetView.MyTargetViewListener() {
        @Override
        public void onLoad(MyTargetView myTargetView) {
            // Will be called once ad loaded successfully
            // Start showing the ad
            myTargetView.start();
            // start() runs before success is reported, so the banner is already started when
            // loadCallback.onLoaded runs.
            lastLoadTime = System.currentTimeMillis();
            loading = false;
            if(loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onClick(MyTargetView myTargetView) {
           // Will be called once the user clicked ad
            if(bannerListener != null) {
                bannerListener.onClicked();
            }
        }

        // No-fill clears loading and passes the network's message s to the load callback as an
        // error.
        @Override
        public void onNoAd(String s, MyTargetView myTargetView) {
            // Will be called once no ad was received
            loading = false;
            if(loadCallback != null) {
                loadCallback.onError("VkBannerAdapter failed with message: " + s);
            }
        }
    };
}
