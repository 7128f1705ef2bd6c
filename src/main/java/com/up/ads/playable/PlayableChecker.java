package com.up.ads.playable;

import com.up.ads.manager.config.OnlineConfig;

/**
 * Whether the playable-ads check is switched on in the online config ("playable_check").
 */
public class PlayableChecker {
    public static boolean isEnabled() {
        return OnlineConfig.getInstance().playableCheckEnabled;
    }
}
