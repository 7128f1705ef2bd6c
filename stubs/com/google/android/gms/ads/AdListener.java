/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
