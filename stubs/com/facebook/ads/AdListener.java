/* Stand-in for the Facebook Audience Network SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
