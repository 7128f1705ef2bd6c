/* Stand-in for Unity services (banners, monetization), not the real SDK: called members only; loads through standin.StandIn. */
package com.unity3d.services;

public class UnityServices {
    public enum UnityServicesError { INVALID_ARGUMENT, INIT_SANITY_CHECK_FAIL }

    private static volatile boolean sInitialized;
    private static volatile boolean sDebug;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }
}
