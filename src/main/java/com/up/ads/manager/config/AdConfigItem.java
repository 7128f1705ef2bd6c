package com.up.ads.manager.config;

import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerParam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One placement of the online config: its ad type and id, the networks that serve it in order,
 * how many load at once (splitIndex), the load delay, the Wi-Fi rule and the show trigger.
 */
public class AdConfigItem {
    protected AdType type;
    protected String placementId;
    protected String adId;
    protected boolean onlyWifi;
    protected int splitIndex = -1;
    protected long delay;
    protected RequestStrategyFactory.Type requestStrategyType = RequestStrategyFactory.Type.Parallel;
    protected TriggerParam triggerParam;
    protected ArrayList<AdConfig2> adConfigs = new ArrayList<>();

    /** Reads the placement's common fields; see OnlineConfig for the shape. */
    protected void parse(AdType type, JSONObject json) {
        this.type = type;
        placementId = json.optString("placement_id", "");
        adId = json.optString("ad_id", placementId);
        onlyWifi = json.optBoolean("only_wifi", false);
        splitIndex = json.optInt("split_index", -1);
        delay = json.optLong("delay", 0);
        JSONObject trigger = json.optJSONObject("trigger");
        if (trigger != null) {
            triggerParam = new TriggerParam(placementId);
            triggerParam.setShowTime(trigger.optLong("show_time", 0));
            triggerParam.setIntervalTime(trigger.optInt("interval", 0));
            triggerParam.setDailyShowTimes(trigger.optInt("daily_max", 0));
            putAll(trigger.optJSONObject("platforms"), false);
            putAll(trigger.optJSONObject("fallback_platforms"), true);
        }
        JSONArray networks = json.optJSONArray("networks");
        if (networks != null) {
            for (int i = 0; i < networks.length(); i++) {
                JSONObject network = networks.optJSONObject(i);
                if (network == null || network.optString("platform", "").isEmpty()) {
                    continue;
                }
                AdConfig2 config = new AdConfig2(type);
                OnlineConfig.fillFields(config, network);
                config.type = type;
                if (config.loadTime <= 0) {
                    config.loadTime = OnlineConfig.DEFAULT_AD_EXPIRE_MS;
                }
                config.fillAliases();
                adConfigs.add(config);
            }
        }
    }

    private void putAll(JSONObject map, boolean fallback) {
        if (map == null) {
            return;
        }
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            String key = it.next();
            if (fallback) {
                triggerParam.putFallbackPlatform(key, map.optString(key));
            } else {
                triggerParam.putPlatform(key, map.optString(key));
            }
        }
    }

    /** "<type>_<placement>", the placement's key in the config and in the logs. */
    public String getTag() {
        return type + "_" + placementId;
    }

    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    public AdType getType() {
        return type;
    }

    public AdType getAdType() {
        return type;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The id the tracking reports the placement under. */
    public String getAdId() {
        return adId;
    }

    public ArrayList<AdConfig2> getAdConfigs() {
        return adConfigs;
    }

    public RequestStrategyFactory.Type getRequestStrategyType() {
        return requestStrategyType;
    }

    /** Networks loaded at once; the others wait as replacements. Negative: all; 0: none. */
    public int getSplitIndex() {
        return splitIndex;
    }

    /** ms added to the preload delay. */
    public long getDelay() {
        return delay;
    }

    public TriggerParam getTriggerParam() {
        return triggerParam;
    }

    @Override
    public String toString() {
        return getTag() + " " + adConfigs;
    }
}
