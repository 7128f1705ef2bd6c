/*
 * Bridges the one shared rewarded video, taken from UPRewardVideoAd.getInstance, to the game.
 * Every call goes through video(), which needs the game activity and sets a new listener each
 * time. Each event is sent under currentPlacement, the placement of the latest showRewardVideo
 * call. Load results carry no placement of their own, so they go out under the last shown
 * placement, or "" before any show.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.UPRewardVideoAd;
import com.up.ads.tool.LogHelper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

/**
 * The rewarded video for the Unity bridge; its events, the reward decision among them, go back
 * to the game under the placement it was shown for.
 */
public class UPAdSDKUnityVideoImpl extends BaseUnityImpl {
    public static final String FUNCTION_LOAD_OK = "reward_didloadsuccess";
    public static final String FUNCTION_LOAD_FAIL = "reward_didloadfail";
    public static final String FUNCTION_SHOW = "reward_didopen";
    public static final String FUNCTION_CLICK = "reward_didclick";
    public static final String FUNCTION_CLOSE = "reward_didclose";
    public static final String FUNCTION_REWARD = "reward_didgivensuccess";
    public static final String FUNCTION_NO_REWARD = "reward_didgivenfail";

    private static final UPAdSDKUnityVideoImpl sInstance = new UPAdSDKUnityVideoImpl();

    /**
     * Volatile so that a write by showRewardVideo is seen by whichever thread later delivers the
     * ad's events.
     */
    private volatile String currentPlacement = "";

    public static UPAdSDKUnityVideoImpl getInstance() {
        return sInstance;
    }

    private void send(String function, String message) {
        send(function, message, currentPlacement);
    }

    private UPRewardVideoAd video() {
        Activity activity = gameActivity;
        if (activity == null) {
            return null;
        }
        UPRewardVideoAd ad = UPRewardVideoAd.getInstance(activity);
        // Each call sets the listener again with the same behaviour, so events reach the game the
        // same way whichever call set it last.
        ad.setUpVideoAdListener(new UPRewardVideoAdListener() {
            @Override
            public void onVideoAdDisplayed() {
                send(FUNCTION_SHOW, "video displayed");
            }

            @Override
            public void onVideoAdDontReward(String reason) {
                // The reason given by the ad becomes the message text sent to the game.
                send(FUNCTION_NO_REWARD, reason);
            }

            @Override
            public void onVideoAdReward() {
                send(FUNCTION_REWARD, "video reward");
            }

            @Override
            public void onVideoAdClosed() {
                send(FUNCTION_CLOSE, "video closed");
            }

            @Override
            public void onVideoAdClicked() {
                send(FUNCTION_CLICK, "video clicked");
            }
        });
        return ad;
    }

    public boolean isRewardReady() {
        UPRewardVideoAd ad = video();
        return ad != null && ad.isReady();
    }

    public void showRewardVideo(String placement) {
        UPRewardVideoAd ad = video();
        if (ad == null) {
            LogHelper.logDebugError("showRewardVideo: no game activity");
            return;
        }
        // The placement is stored before show so that the open, reward and close events of this
        // show carry it. A null placement is sent to the game as "" but passed to show unchanged.
        currentPlacement = placement == null ? "" : placement;
        ad.show(placement);
    }

    /** Loads and tells the game when the video is ready or failed. */
    public void setRewardVideoLoadCallback() {
        UPRewardVideoAd ad = video();
        if (ad == null) {
            send(FUNCTION_LOAD_FAIL, "no game activity");
            return;
        }
        ad.load(new UPRewardVideoLoadCallback() {
            @Override
            public void onLoadSuccessed() {
                send(FUNCTION_LOAD_OK, "video loaded");
            }

            @Override
            public void onLoadFailed() {
                send(FUNCTION_LOAD_FAIL, "video load failed");
            }
        });
    }

    /**
     * The report calls pass the plugin id straight to the shared ad and do nothing when no game
     * activity is set.
     */
    public void reportRDRewardCancel(String pluginId) {
        UPRewardVideoAd ad = video();
        if (ad != null) ad.reportRDRewardCancel(pluginId);
    }

    public void reportRDRewardClick(String pluginId) {
        UPRewardVideoAd ad = video();
        if (ad != null) ad.reportRDRewardClick(pluginId);
    }

    public void reportRDRewardClose(String pluginId) {
        UPRewardVideoAd ad = video();
        if (ad != null) ad.reportRDRewardClose(pluginId);
    }

    public void reportRDRewardGiven(String pluginId) {
        UPRewardVideoAd ad = video();
        if (ad != null) ad.reportRDRewardGiven(pluginId);
    }

    public void reportRDShowDid(String pluginId) {
        UPRewardVideoAd ad = video();
        if (ad != null) ad.reportPluginShowDid(pluginId);
    }
}
