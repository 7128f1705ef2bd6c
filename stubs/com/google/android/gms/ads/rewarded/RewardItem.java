/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    public String getType() {
        return "coins";
    }

    public int getAmount() {
        return 1;
    }
}
