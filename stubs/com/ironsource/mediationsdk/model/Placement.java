/* Stand-in for the IronSource mediation SDK (demand-only mode), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.ironsource.mediationsdk.model;

public class Placement {
    public String getRewardName() {
        return "coins";
    }

    public int getRewardAmount() {
        return 1;
    }
}
