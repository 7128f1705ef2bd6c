/* Stand-in for the myTarget (VK) SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.my.target.common;

public class MyTargetPrivacy {
    private static volatile boolean sConsent;

    public static void setUserConsent(boolean consent) {
        sConsent = consent;
    }

    public static boolean isUserConsent() {
        return sConsent;
    }
}
