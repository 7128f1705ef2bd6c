package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * Config of the rewarded-video placement: whether ads play at all (else the reward is given
 * straight away) and the watch time that earns the reward.
 */
public class PlacementConfig extends SceneConfigItem {
    protected boolean showAd = true;
    protected long minWatchTime;

    @Override
    protected void parse(AdType type, JSONObject json) {
        super.parse(type, json);
        showAd = json.optBoolean("show_ad", true);
        minWatchTime = json.optLong("min_watch_time", 0);
    }

    public boolean isShowAd() {
        return showAd;
    }

    /** Seconds. */
    public long getMinWatchTime() {
        return minWatchTime;
    }
}
