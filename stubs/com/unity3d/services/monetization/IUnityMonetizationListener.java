/* Stand-in for Unity services (banners, monetization), not the real SDK: called members only; loads through standin.StandIn. */
package com.unity3d.services.monetization;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public interface IUnityMonetizationListener {
    void onPlacementContentReady(String placementId, PlacementContent content);

    void onPlacementContentStateChange(String placementId, PlacementContent content,
                                       UnityMonetization.PlacementContentState previous, UnityMonetization.PlacementContentState current);

    void onUnityServicesError(UnityServices.UnityServicesError error, String message);
}
