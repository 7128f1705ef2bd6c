/*
 * Bridges interstitial ads to the game. get lazily builds one UPInterstitialAd per placement,
 * bound to the current game activity, and caches it in a map, so every public method works on the
 * same ad for a given placement. Display, click and close events and the load outcome are sent
 * back with that placement as the game's id.
 */
package com.up.ads.unity;

import com.up.ads.UPInterstitialAd;
import com.up.ads.tool.LogHelper;
import com.up.ads.wrapper.interstitial.UPInterstitialAdListener;
import com.up.ads.wrapper.interstitial.UPInterstitialLoadCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Interstitials for the Unity bridge: one UPInterstitialAd per game placement; its events go back
 * to the game.
 */
public class UPAdSDKUnityInterstitialImpl extends BaseUnityImpl {
    public static final String FUNCTION_LOAD_OK = "interstitial_didloadsuccess";
    public static final String FUNCTION_LOAD_FAIL = "interstitial_didloadfail";
    public static final String FUNCTION_SHOW = "interstitial_didshow";
    public static final String FUNCTION_CLICK = "interstitial_didclick";
    public static final String FUNCTION_CLOSE = "interstitial_didclose";

    private static final UPAdSDKUnityInterstitialImpl sInstance = new UPAdSDKUnityInterstitialImpl();

    private final Map<String, UPInterstitialAd> ads = new ConcurrentHashMap<>();

    public static UPAdSDKUnityInterstitialImpl getInstance() {
        return sInstance;
    }

    /**
     * Returns null when the placement is null, or when no ad exists yet and no game activity is
     * set; an ad made earlier is still returned after the activity is gone.
     */
    private UPInterstitialAd get(final String placement) {
        if (placement == null) {
            return null;
        }
        UPInterstitialAd ad = ads.get(placement);
        if (ad == null && gameActivity != null) {
            ad = new UPInterstitialAd(gameActivity, placement);
            ad.setUpInterstitialAdListener(new UPInterstitialAdListener() {
                @Override
                public void onClosed() {
                    send(FUNCTION_CLOSE, "interstitial closed", placement);
                }

                @Override
                public void onClicked() {
                    send(FUNCTION_CLICK, "interstitial clicked", placement);
                }

                @Override
                public void onDisplayed() {
                    send(FUNCTION_SHOW, "interstitial displayed", placement);
                }
            });
            // Every method that calls get, including the readiness check and the report calls,
            // builds and caches the ad on first use.
            ads.put(placement, ad);
        }
        return ad;
    }

    public boolean isInterstitialReady(String placement) {
        UPInterstitialAd ad = get(placement);
        // False both when no ad can be built and when the ad is not loaded.
        return ad != null && ad.isReady();
    }

    public void showInterstitial(String placement) {
        UPInterstitialAd ad = get(placement);
        if (ad == null) {
            LogHelper.logDebugError("showInterstitial: no game activity");
            return;
        }
        ad.show();
    }

    /** Loads the placement and tells the game when it is ready or failed. */
    public void setInterstitialCallbackAt(final String placement) {
        UPInterstitialAd ad = get(placement);
        if (ad == null) {
            // A null placement also ends here, because get returns null for it as well.
            send(FUNCTION_LOAD_FAIL, "no game activity", placement);
            return;
        }
        ad.load(new UPInterstitialLoadCallback() {
            @Override
            public void onLoadSuccessed(String p) {
                // The placement passed to the callback is not used; the game always gets the one
                // it asked to load.
                send(FUNCTION_LOAD_OK, "interstitial loaded", placement);
            }

            @Override
            public void onLoadFailed(String p) {
                send(FUNCTION_LOAD_FAIL, "interstitial load failed", placement);
            }
        });
    }

    public void reportILClick(String pagegroupId, String pageId) {
        // The page id serves as the placement key, so a report for a page that was never loaded
        // still creates its ad.
        UPInterstitialAd ad = get(pageId);
        if (ad != null) ad.reportILDidClick(pagegroupId);
    }

    public void reportILClose(String pagegroupId, String pageId) {
        UPInterstitialAd ad = get(pageId);
        if (ad != null) ad.reportILDidClose(pagegroupId);
    }

    public void reportILShowDid(String pagegroupId, String pageId) {
        UPInterstitialAd ad = get(pageId);
        if (ad != null) ad.reportILDidShow(pagegroupId);
    }
}
