/* Stand-in for the Chartboost SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/** One delegate and one cache of interstitials and rewarded videos by location, for the process. */
public class Chartboost {
    private static volatile ChartboostDelegate sDelegate;
    private static volatile String sAppId;
    private static volatile boolean sStarted;
    private static final Set<String> INTERSTITIALS = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> VIDEOS = Collections.synchronizedSet(new HashSet<String>());

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        StandIn.record("chartboost start " + appId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                sStarted = StandIn.fills("chartboost", sAppId);
                if (sStarted && sDelegate != null) sDelegate.didInitialize();
            }
        });
    }

    /**
     * Empty in this stub, so the choice is dropped, whereas the real SDK applies the
     * data-collection restriction.
     */
    public static void restrictDataCollection(Context context, boolean restrict) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /**
     * A fixed string in this stub, not the real SDK's version number.
     */
    public static String getSDKVersion() {
        return "standin-1.0";
    }

    public static void cacheInterstitial(final String location) {
        StandIn.load("chartboost", sStarted ? location : null, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                ChartboostDelegate d = sDelegate;
                if (filled) INTERSTITIALS.add(location);
                if (d == null) return;
                if (filled) d.didCacheInterstitial(location);
                else d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return INTERSTITIALS.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!INTERSTITIALS.remove(location)) return;
        StandIn.show("chartboost", location, false, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (sDelegate != null) sDelegate.didDisplayInterstitial(location);
            }

            @Override
            public void clicked() {
                if (sDelegate != null) sDelegate.didClickInterstitial(location);
            }

            @Override
            public void closed() {
                if (sDelegate != null) sDelegate.didCloseInterstitial(location);
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        StandIn.load("chartboost", sStarted ? location : null, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                ChartboostDelegate d = sDelegate;
                if (filled) VIDEOS.add(location);
                if (d == null) return;
                if (filled) d.didCacheRewardedVideo(location);
                else d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return VIDEOS.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!VIDEOS.remove(location)) return;
        StandIn.show("chartboost", location, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (sDelegate != null) sDelegate.didDisplayRewardedVideo(location);
            }

            @Override
            public void clicked() {
                if (sDelegate != null) sDelegate.didClickRewardedVideo(location);
            }

            @Override
            public void completed() {
                // The reward is always 1 in this stub; the real SDK passes the reward amount set
                // up for the location.
                if (sDelegate != null) sDelegate.didCompleteRewardedVideo(location, 1);
            }

            @Override
            public void closed() {
                if (sDelegate != null) sDelegate.didCloseRewardedVideo(location);
            }
        });
    }
}
