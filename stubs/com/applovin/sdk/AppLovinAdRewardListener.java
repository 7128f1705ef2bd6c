/* Stand-in for the AppLovin SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, java.util.Map<String, String> response);
}
