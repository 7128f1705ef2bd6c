/* Stand-in for Unity Ads, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.UnityServices;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/**
 * One listener for the process. At init every placement of the system property
 * "standin.unity.placements" (comma list, default "rewardedVideo") loads.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    private static volatile IUnityAdsListener sListener;
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<String>());

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener listener) {
        sListener = listener;
        StandIn.record("unity initialize " + gameId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    if (sListener != null) sListener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no game id");
                    return;
                }
                UnityServices.setInitialized(true);
                // Placements here come from a system property, unlike Unity Ads, which gets them
                // from the game's server-side configuration.
                for (String placement : System.getProperty("standin.unity.placements", "rewardedVideo").split(",")) {
                    load(placement.trim());
                }
            }
        });
    }

    public static void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    private static void load(final String placementId) {
        StandIn.load("unity", placementId, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                IUnityAdsListener l = sListener;
                if (filled) READY.add(placementId);
                if (l instanceof IUnityAdsExtendedListener) {
                    ((IUnityAdsExtendedListener) l).onUnityAdsPlacementStateChanged(placementId, PlacementState.WAITING,
                            filled ? PlacementState.READY : PlacementState.NO_FILL);
                }
                if (filled && l != null) l.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return placementId != null && READY.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!READY.remove(placementId)) {
            if (sListener != null) sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready: " + placementId);
            return;
        }
        StandIn.show("unity", placementId, true, new StandIn.ShowSteps() {
            private boolean completed;

            @Override
            public void opened() {
                if (sListener != null) sListener.onUnityAdsStart(placementId);
            }

            @Override
            public void clicked() {
                if (sListener instanceof IUnityAdsExtendedListener) ((IUnityAdsExtendedListener) sListener).onUnityAdsClick(placementId);
            }

            @Override
            public void completed() {
                completed = true;
            }

            @Override
            public void closed() {
                if (sListener != null) sListener.onUnityAdsFinish(placementId, completed ? FinishState.COMPLETED : FinishState.SKIPPED);
                load(placementId);
            }
        });
    }

    public static String getVersion() {
        return "standin-1.0";
    }
}
