/* Stand-in for the Nend SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package net.nend.android;

public class NendAdRewardItem {
    public String getCurrencyName() {
        return "coins";
    }

    public int getCurrencyAmount() {
        return 1;
    }
}
