package com.up.ads.adapter;

/**
 * Result of an adapter's ad-check upload, which lets the strategy call the server auction.
 */
public interface CallAuctionListener {
    void onSuccess(String requestId, BaseAdAdapter adapter);

    void onFail(String requestId, BaseAdAdapter adapter);
}
