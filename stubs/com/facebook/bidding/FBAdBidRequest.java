/* Stand-in for the Facebook Audience Network bidding kit, not the real SDK: called members only; a bid is answered on a work thread. */
package com.facebook.bidding;

import android.content.Context;

import standin.StandIn;

/**
 * A bid for a placement. It bids the price of the system property "standin.fb.bid" (default
 * 1.0) when the network fills the placement.
 */
public class FBAdBidRequest {
    private final String appId;
    private final String placementId;
    private final FBAdBidFormat format;
    private String platformId;

    public interface BidResponseCallback {
        void handleBidResponse(FBAdBidResponse response);
    }

    public FBAdBidRequest(Context context, String appId, String placementId, FBAdBidFormat format) {
        this.appId = appId;
        this.placementId = placementId;
        this.format = format;
    }

    public FBAdBidRequest withPlatformId(String platformId) {
        this.platformId = platformId;
        return this;
    }

    public void getFBBid(final BidResponseCallback callback) {
        StandIn.record("facebook bid " + format + " " + placementId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean filled = StandIn.fills("facebook", placementId);
                double price = Double.parseDouble(System.getProperty("standin.fb.bid", "1.0"));
                callback.handleBidResponse(new FBAdBidResponse(filled, filled ? price : 0, placementId,
                        filled ? "bid:" + appId + ":" + placementId : null));
            }
        }, "fb-bid").start();
    }
}
