package com.up.ads.manager.config;

/**
 * Config of an interstitial or exit placement (see AdConfig2 for the interstitial's own fields).
 */
public class AdConfig extends SceneConfigItem {
}
