/* Stand-in for the Facebook Audience Network bidding kit, not the real SDK: called members only; a bid is answered on a work thread. */
package com.facebook.bidding;

public enum FBAdBidFormat {
    INTERSTITIAL,
    REWARDED_VIDEO
}
