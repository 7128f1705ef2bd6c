/*
 * Maps each network to the lowercase name the online config uses for it, and getPlatformName
 * returns that string.
 */
package com.up.ads.adapter.common;

/**
 * The ad networks; getPlatformName() is the "platform" value of a network entry in the online
 * config.
 */
public enum AdPlatform {
    ADMOB("admob"),
    /**
     * Suffixed variants such as admob_new and admob_r are separate constants with their own config
     * names.
     */
    ADMOB_NEW("admob_new"),
    ADMOB_R("admob_r"),
    AMAZON("amazon"),
    APPLOVIN("applovin"),
    ADCOLONY("adcolony"),
    CHARTBOOST("chartboost"),
    FACEBOOK("facebook"),
    FACEBOOK_R("facebook_r"),
    INNER("inner"),
    IRONSOURCE("ironsource"),
    IRONSOURCE_R("ironsource_r"),
    MAIO("maio"),
    NEND("nend"),
    PLAYABLEADS("playableads"),
    PLAYABLEADS_INNER("playableads_inner"),
    UNITY("unity"),
    VK("vk"),
    VUNGLE("vungle"),
    /**
     * The in-house exit ads get one platform name per dialog style, single image and list.
     */
    EXIT_INNER_SINGLE("exit_inner_single"),
    EXIT_INNER_LIST("exit_inner_list");

    private final String platformName;

    AdPlatform(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}
