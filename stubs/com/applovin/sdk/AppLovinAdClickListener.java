/* Stand-in for the AppLovin SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
