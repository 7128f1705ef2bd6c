/* Stand-in for the Facebook Audience Network bidding kit, not the real SDK: called members only; a bid is answered on a work thread. */
package com.facebook.bidding;

import standin.StandIn;

public class FBAdBidResponse {
    private final boolean success;
    private final double price;
    private final String placementId;
    private final String payload;

    FBAdBidResponse(boolean success, double price, String placementId, String payload) {
        this.success = success;
        this.price = price;
        this.placementId = placementId;
        this.payload = payload;
    }

    public boolean isSuccess() {
        return success;
    }

    public double getPrice() {
        return price;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }

    public void notifyWin() {
        StandIn.record("facebook bid win " + placementId);
    }

    public void notifyLoss() {
        StandIn.record("facebook bid loss " + placementId);
    }
}
