/* Stand-in for the Amazon Mobile Ads SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.amazon.device.ads;

public class AdRegistration {
    private static String sAppKey;

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    static String getAppKey() {
        return sAppKey;
    }

    public static String getVersion() {
        return "standin-1.0";
    }
}
