package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * Config of an interstitial placement: the random show delay and the daily "remove ads" message.
 * Not the network entry com.up.ads.adapter.common.AdConfig2.
 */
public class AdConfig2 extends AdConfig {
    protected boolean removeMsgEnabled;
    protected long minDelay;
    protected long maxDelay;

    @Override
    protected void parse(AdType type, JSONObject json) {
        super.parse(type, json);
        removeMsgEnabled = json.optBoolean("remove_msg", false);
        minDelay = Math.max(0, json.optLong("min_delay", 0));
        maxDelay = Math.max(minDelay, json.optLong("max_delay", minDelay));
    }

    public boolean isRemoveMsgEnabled() {
        return removeMsgEnabled;
    }

    /** ms. */
    public long getMinDelay() {
        return minDelay;
    }

    /** ms. */
    public long getMaxDelay() {
        return maxDelay;
    }
}
