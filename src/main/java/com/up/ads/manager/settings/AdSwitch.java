package com.up.ads.manager.settings;

/**
 * The online config's master switch of the ad checks ("ad_switch", on by default).
 */
public class AdSwitch {
    private static volatile boolean sEnabled = true;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
