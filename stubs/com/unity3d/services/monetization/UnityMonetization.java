/* Stand-in for Unity services (banners, monetization), not the real SDK: called members only; loads through standin.StandIn. */
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import standin.StandIn;

public class UnityMonetization {
    public enum PlacementContentState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    /** Initializes the services; the game's banner placements then report ready. */
    public static void initialize(Activity activity, final String gameId, final IUnityMonetizationListener listener, boolean testMode) {
        StandIn.record("unity monetization initialize " + gameId);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    if (listener != null) listener.onUnityServicesError(UnityServices.UnityServicesError.INVALID_ARGUMENT, "no game id");
                    return;
                }
                UnityServices.setInitialized(true);
                if (listener != null) listener.onPlacementContentReady(gameId, new PlacementContent(gameId));
            }
        });
    }
}
