package com.up.ads.adapter.common;

/**
 * The ad formats. The name is part of the online config's placement keys ("INTERSTITIAL_" +
 * placement).
 */
public enum AdType {
    BANNER,
    RECTANGLE,
    INTERSTITIAL,
    REWARDVIDEO,
    EXIT;

    /** Reads a type from config text, by name in any case; null when unknown. */
    public static AdType parse(String name) {
        if (name == null) {
            return null;
        }
        for (AdType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }
}
