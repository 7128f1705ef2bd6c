/* Stand-in for the AppLovin SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean sConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        sConsent = consent;
    }

    public static boolean hasUserConsent(Context context) {
        return sConsent;
    }
}
