/*
 * Loads and shows an interstitial from the SDK's own InnerInterstitialAd, configured from the
 * inner placement id and affJson. load builds and configures the ad, then attaches a listener that
 * sends load results to the given callback and display events to baseAdListener. It then starts
 * loading, and show acts only once the ad reports ready.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.interstitial.inner.InnerAdListener;
import com.up.ads.adapter.interstitial.inner.InnerInterstitialAd;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.tool.LogHelper;

public class InnerInterstitialAdapter extends InterstitialAdapter {

    /**
     * Null until a load passes the config check, and again after destroy.
     */
    private InnerInterstitialAd innerAd;

    public static InnerInterstitialAdapter create(Context context) {
        return new InnerInterstitialAdapter(context);
    }

    private InnerInterstitialAdapter(Context context) {
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        // Released before its listener is cleared and the reference dropped, so isReady reports
        // false afterwards.
        if (innerAd != null) {
            innerAd.release();
            innerAd.setListener((InnerAdListener) null);
            innerAd = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.INNER.getPlatformName();
    }

    @Override
    public boolean isReady() {
        return innerAd != null && innerAd.isReady();
    }

    /**
     * Both innerPlacementId and affJson are required; if either is empty, load reports an error to
     * callback and returns. Each call builds a new ad object that replaces the previous one.
     */
    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("InnerInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.innerPlacementId) || TextUtils.isEmpty(affInfo.affJson)) {
            LogHelper.warn("InnerInterstitialAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(affInfo.getKey(), "InnerInterstitialAdapter missing innerPlacementId or affJson");
            }
            return;
        }
        innerAd = new InnerInterstitialAd(UPAdsSdk.getContext());
        innerAd.setPlacementId(affInfo.innerPlacementId);
        innerAd.setAffJson(affInfo.affJson);
        // The listener captures this call's callback rather than a field, so each ad reports to
        // the caller that loaded it.
        innerAd.setListener(new InnerAdListener() {

            @Override
            public void onLoaded() {
                if (callback != null) {
                    callback.onLoaded(affInfo.getKey());
                }
            }

            @Override
            public void onError(int error) {
                if (callback != null) {
                    callback.onError(affInfo.getKey(), "InnerInterstitialAdapter failed with code: " + error);
                }
            }

            @Override
            public void onAdOpened() {
                if (baseAdListener != null) {
                    baseAdListener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                if (baseAdListener != null) {
                    baseAdListener.onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                if (baseAdListener != null) {
                    baseAdListener.onAdClicked();
                }
            }
        });
        innerAd.load();
    }

    @Override
    public void show() {
        if (isReady()) {
            // Shown with the adapter's placement id, not the inner placement id it was loaded
            // with.
            innerAd.show(getPlacementId());
        }
    }
}
