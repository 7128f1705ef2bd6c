/* Stand-in for the AdColony SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.adcolony.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public class AdColony {
    private static final Set<String> ZONES = Collections.synchronizedSet(new HashSet<String>());
    private static volatile String sAppId;

    /**
     * The activity and options arguments are ignored in this stub, while the real SDK uses them to
     * set itself up.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) return false;
        sAppId = appId;
        ZONES.addAll(Arrays.asList(zoneIds));
        StandIn.record("adcolony configure " + appId);
        return true;
    }

    /** Only zones given to configure are served. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        if (sAppId == null) return false;
        StandIn.load("adcolony", ZONES.contains(zoneId) ? zoneId : null, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (filled) listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                else listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    public static String getSDKVersion() {
        return "standin-1.0";
    }
}
