/* Stand-in for the IronSource mediation SDK (demand-only mode), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "standin-1.0";
    }
}
