package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdType;

import org.json.JSONObject;

/**
 * Config of a banner slot: how many networks load at the start, the rotation interval and when
 * the banner may first be seen.
 */
public class AdSlotConfig extends AdConfigItem {

    /** When the banner may first be seen, counted from SDK init. */
    public static class DisplayConfig {
        private final long delayMillis;

        public DisplayConfig(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        public long getDelayMillis() {
            return delayMillis;
        }
    }

    protected int initNumber = 1;
    protected long timerInterval = 30;
    protected DisplayConfig displayConfig = new DisplayConfig(0);

    @Override
    protected void parse(AdType type, JSONObject json) {
        super.parse(type, json);
        initNumber = json.optInt("init_number", 1);
        timerInterval = Math.max(1, json.optLong("timer_interval", 30));
        displayConfig = new DisplayConfig(json.optLong("display_delay", 0));
    }

    public int getInitNumber() {
        return initNumber;
    }

    /** Seconds between two banner rotations. */
    public long getTimerInterval() {
        return timerInterval;
    }

    public DisplayConfig getDisplayConfig() {
        return displayConfig;
    }
}
