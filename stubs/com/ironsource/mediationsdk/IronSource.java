/* Stand-in for the IronSource mediation SDK (demand-only mode), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/**
 * One listener of each kind for the process. Rewarded videos of every instance load at init
 * (their availability is reported); interstitials load on request.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private static volatile ISDemandOnlyInterstitialListener sInterstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener sRewardedListener;
    private static volatile String sAppKey;
    private static final Set<String> READY_INTERSTITIALS = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> READY_VIDEOS = Collections.synchronizedSet(new HashSet<String>());
    /** Rewarded instances that load at init; the system property "standin.ironsource.instances" (default "0"). */
    private static String[] videoInstances() {
        return System.getProperty("standin.ironsource.instances", "0").split(",");
    }

    /**
     * Consent is dropped in this stub, unlike IronSource, which passes it on to its ad networks.
     */
    public static void setConsent(boolean consent) {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... units) {
        sAppKey = appKey;
        StandIn.record("ironsource init " + appKey);
        for (AD_UNIT unit : units) {
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                for (String instance : videoInstances()) {
                    loadVideo(instance.trim());
                }
            }
        }
    }

    private static void loadVideo(final String instanceId) {
        StandIn.load("ironsource", sAppKey == null ? null : instanceId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (filled) READY_VIDEOS.add(instanceId);
                if (sRewardedListener != null) sRewardedListener.onRewardedVideoAvailabilityChanged(instanceId, filled);
            }
        });
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sRewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        StandIn.load("ironsource", sAppKey == null ? null : instanceId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                ISDemandOnlyInterstitialListener l = sInterstitialListener;
                if (filled) READY_INTERSTITIALS.add(instanceId);
                if (l == null) return;
                if (filled) l.onInterstitialAdReady(instanceId);
                else l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No fill"));
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return READY_INTERSTITIALS.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        if (!READY_INTERSTITIALS.remove(instanceId)) {
            if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "not ready"));
            return;
        }
        StandIn.show("ironsource", instanceId, false, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (sInterstitialListener == null) return;
                sInterstitialListener.onInterstitialAdOpened(instanceId);
                sInterstitialListener.onInterstitialAdShowSucceeded(instanceId);
            }

            @Override
            public void clicked() {
                if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdClicked(instanceId);
            }

            @Override
            public void closed() {
                if (sInterstitialListener != null) sInterstitialListener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return READY_VIDEOS.contains(instanceId);
    }

    /** After the video closes the instance loads its next video. */
    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        if (!READY_VIDEOS.remove(instanceId)) {
            if (sRewardedListener != null) sRewardedListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "not ready"));
            return;
        }
        StandIn.show("ironsource", instanceId, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (sRewardedListener == null) return;
                sRewardedListener.onRewardedVideoAdOpened(instanceId);
                sRewardedListener.onRewardedVideoAvailabilityChanged(instanceId, false);
            }

            @Override
            public void clicked() {
                if (sRewardedListener != null) sRewardedListener.onRewardedVideoAdClicked(instanceId, new Placement());
            }

            @Override
            public void completed() {
                if (sRewardedListener != null) sRewardedListener.onRewardedVideoAdRewarded(instanceId, new Placement());
            }

            @Override
            public void closed() {
                if (sRewardedListener != null) sRewardedListener.onRewardedVideoAdClosed(instanceId);
                loadVideo(instanceId);
            }
        });
    }
}
