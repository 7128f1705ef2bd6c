package com.up.ads.adapter.interstitial.networks;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;

/**
 * Base of the interstitial network adapters. affInfo is the adapter's config (the same object as
 * adConfig) and baseAdListener the wrapper's listener (the same as listener).
 */
public abstract class InterstitialAdapter extends BaseAdAdapter {

    protected AdConfig2 affInfo;

    protected BaseAdListener baseAdListener;

    @Override
    public void setAdConfig(AdConfig2 config) {
        super.setAdConfig(config);
        this.affInfo = config;
    }

    @Override
    public AdType getAdType() {
        return adConfig != null && adConfig.type != null ? adConfig.type : AdType.INTERSTITIAL;
    }

    @Override
    public void setAdListener(BaseAdListener listener) {
        this.baseAdListener = listener;
    }

    @Override
    public boolean isRewardEnabled() {
        return false;
    }

    /** The id of the current request (what the show and the auction are keyed by). */
    public String getPlacementId() {
        return getRequestId();
    }

    /** Makes the request id a bid is sent under. */
    public void prepareBidding() {
        generateRequestId();
    }

    /** The server's decision on a bid reported through LoadCallback.onBidded: true = won. */
    public void onAuctionResult(boolean won) {
    }

    /** The network's ad object, or null. */
    public Object getAd() {
        return null;
    }

    public boolean hasAd() {
        return getAd() != null;
    }

    @Override
    public Object getAdObject() {
        return getAd();
    }
}
