/* Stand-in for Unity services (banners, monetization), not the real SDK: called members only; loads through standin.StandIn. */
package com.unity3d.services.monetization.placementcontent.core;

public class PlacementContent {
    private final String placementId;

    public PlacementContent(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isReady() {
        return true;
    }
}
