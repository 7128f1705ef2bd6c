/* Stand-in for the Vungle SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.vungle.warren;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static volatile boolean sInitialized;
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());

    public static void init(final String appId, Context context, final InitCallback callback) {
        StandIn.record("vungle init " + appId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    callback.onError(new IllegalArgumentException("no app id"));
                    return;
                }
                sInitialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && READY.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        StandIn.load("vungle", sInitialized ? placementId : null, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (filled) READY.add(placementId);
                if (callback == null) return;
                if (filled) callback.onAdLoad(placementId);
                else callback.onError(placementId, new RuntimeException("no fill"));
            }
        });
    }

    /**
     * The AdConfig argument is ignored in this stub, while the Vungle SDK applies its playback
     * settings, such as sound and orientation.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!READY.remove(placementId)) {
            if (callback != null) callback.onError(placementId, new IllegalStateException("not ready"));
            return;
        }
        StandIn.show("vungle", placementId, true, new StandIn.ShowSteps() {
            private boolean completed, clicked;

            @Override
            public void opened() {
                if (callback != null) callback.onAdStart(placementId);
            }

            @Override
            public void clicked() {
                clicked = true;
            }

            @Override
            public void completed() {
                completed = true;
            }

            @Override
            public void closed() {
                if (callback != null) callback.onAdEnd(placementId, completed, clicked);
            }
        });
    }

    /**
     * Only records the consent here, ignoring the version and keeping nothing, whereas the Vungle
     * SDK stores both for later requests.
     */
    public static void updateConsentStatus(Consent consent, String version) {
        StandIn.record("vungle consent " + consent);
    }
}
