/* Stand-in for the AppLovin SDK (ad views), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import standin.StandIn;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private final AppLovinSdk sdk;
    private volatile AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        ad = null;
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        };
        if (zoneId == null || zoneId.isEmpty()) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keep);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, keep);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The context and placement arguments are ignored in this stub, while the real SDK uses the
     * context to present the ad and records the placement.
     */
    public void show(Context context, String placement, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        StandIn.show("applovin", shown.getZoneId(), true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (displayListener != null) displayListener.adDisplayed(shown);
                if (playbackListener != null) playbackListener.videoPlaybackBegan(shown);
            }

            @Override
            public void clicked() {
                if (clickListener != null) clickListener.adClicked(shown);
            }

            @Override
            public void completed() {
                // Always reports 100 percent watched and an empty reward response, where the real
                // SDK reports the actual progress and the server's reward data.
                if (playbackListener != null) playbackListener.videoPlaybackEnded(shown, 100, true);
                if (rewardListener != null) rewardListener.userRewardVerified(shown, new HashMap<String, String>());
            }

            @Override
            public void closed() {
                if (displayListener != null) displayListener.adHidden(shown);
            }
        });
    }
}
