package com.up.ads.manager.settings;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "settings" part of the online config: delays, retries, the in-house ads, the resource
 * package and the "more apps" page.
 *
 * <pre>
 * {"bid_delay": ms, "work_delay": ms, "preload_delay"/"load_delay"/"init_delay": {"REWARDVIDEO": ms, ...},
 *  "retry_count": n, "retry_intervals": [ms, ...], "max_retry": n, "debug": n, "ready_log": bool,
 *  "config_version": "", "title": "", "url": "", "res_url": "", "res_md5": "", "res_size": bytes,
 *  "ad_list": [AdInfo], "exit_ad_list": [AdInfo]}
 * </pre>
 */
public class SettingsManager {
    private static final long DEFAULT_RETRY_INTERVAL = 10 * 1000L;
    private static volatile SettingsManager sInstance;

    private volatile long bidDelay = 1000;
    private volatile long workDelay = 500;
    private volatile Map<String, Long> preloadDelays = new HashMap<>();
    private volatile Map<String, Long> loadDelays = new HashMap<>();
    private volatile Map<String, Long> initDelays = new HashMap<>();
    private volatile int retryCount = 3;
    private volatile long[] retryIntervals = new long[0];
    private volatile int maxRetry = 3;
    private volatile int debugValue;
    private volatile boolean readyLogEnabled = true;
    private volatile String configVersion = "";
    private volatile String title = "";
    private volatile String url = "";
    private volatile String resUrl = "";
    private volatile String resMd5 = "";
    private volatile long resSize;
    private volatile ArrayList<AdInfo> adList = new ArrayList<>();
    private volatile ArrayList<AdInfo> innerExitAdInfos = new ArrayList<>();

    public static SettingsManager getInstance() {
        if (sInstance == null) {
            synchronized (SettingsManager.class) {
                if (sInstance == null) {
                    sInstance = new SettingsManager();
                }
            }
        }
        return sInstance;
    }

    /** Takes the settings of a new config; null leaves the current ones. */
    public void update(JSONObject json) {
        if (json == null) {
            return;
        }
        bidDelay = json.optLong("bid_delay", bidDelay);
        workDelay = json.optLong("work_delay", workDelay);
        preloadDelays = readDelays(json.optJSONObject("preload_delay"));
        loadDelays = readDelays(json.optJSONObject("load_delay"));
        initDelays = readDelays(json.optJSONObject("init_delay"));
        retryCount = json.optInt("retry_count", retryCount);
        JSONArray intervals = json.optJSONArray("retry_intervals");
        long[] parsed = new long[intervals == null ? 0 : intervals.length()];
        for (int i = 0; i < parsed.length; i++) {
            parsed[i] = intervals.optLong(i, DEFAULT_RETRY_INTERVAL);
        }
        retryIntervals = parsed;
        maxRetry = json.optInt("max_retry", maxRetry);
        debugValue = json.optInt("debug", 0);
        readyLogEnabled = json.optBoolean("ready_log", true);
        configVersion = json.optString("config_version", "");
        title = json.optString("title", "");
        url = json.optString("url", "");
        resUrl = json.optString("res_url", "");
        resMd5 = json.optString("res_md5", "");
        resSize = json.optLong("res_size", 0);
        adList = readAds(json.optJSONArray("ad_list"));
        innerExitAdInfos = readAds(json.optJSONArray("exit_ad_list"));
    }

    private static Map<String, Long> readDelays(JSONObject json) {
        Map<String, Long> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                AdType type = AdType.parse(key);
                map.put(type == null ? key : type.name(), json.optLong(key));
            }
        }
        return map;
    }

    private static ArrayList<AdInfo> readAds(JSONArray array) {
        ArrayList<AdInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    AdInfo info = new AdInfo();
                    OnlineConfig.fillFields(info, json);
                    list.add(info);
                }
            }
        }
        return list;
    }

    private static long delayOf(Map<String, Long> map, AdType type) {
        Long value = type == null ? null : map.get(type.name());
        return value == null ? 0 : value;
    }

    /** In-house ads of the interstitial and the list exit dialog. */
    public ArrayList<AdInfo> getAdList() {
        return new ArrayList<>(adList);
    }

    /** In-house ads of the single-image exit dialog. */
    public ArrayList<AdInfo> getInnerExitAdInfos() {
        return new ArrayList<>(innerExitAdInfos);
    }

    /** Every in-house ad, whose files the resource downloader fetches. */
    public ArrayList<AdInfo> getAdInfos() {
        ArrayList<AdInfo> all = new ArrayList<>(adList);
        all.addAll(innerExitAdInfos);
        return all;
    }

    /** ms between a bid and the server bidding request. */
    public long getBidDelay() {
        return bidDelay;
    }

    /** ms before the server auction request. */
    public long getWorkDelay() {
        return workDelay;
    }

    /** ms after SDK init before a placement of the type preloads. */
    public long getPreloadDelay(AdType type) {
        return delayOf(preloadDelays, type);
    }

    /** ms before a banner starts loading. */
    public long getLoadDelay(AdType type) {
        return delayOf(loadDelays, type);
    }

    /** ms after SDK init during which isReady forces a load. */
    public long getInitDelay(AdType type) {
        return delayOf(initDelays, type);
    }

    /** Retries of a failed network load. */
    public int getRetryCount() {
        return retryCount;
    }

    /** ms before retry number attempt (0 based). */
    public long getRetryInterval(int attempt) {
        long[] intervals = retryIntervals;
        if (intervals.length == 0) {
            return DEFAULT_RETRY_INTERVAL * (attempt + 1);
        }
        return intervals[Math.max(0, Math.min(attempt, intervals.length - 1))];
    }

    /** Retries of a failed resource download. */
    public int getMaxRetry() {
        return maxRetry;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    /** Title of the "more apps" page. */
    public String getTitle() {
        return title;
    }

    /** URL of the "more apps" page. */
    public String getUrl() {
        return url;
    }

    public int getDebugValue() {
        return debugValue;
    }

    /** Whether isReady results are tracked. */
    public boolean isReadyLogEnabled() {
        return readyLogEnabled;
    }

    /** The same switch as isReadyLogEnabled. */
    public boolean isEnabled() {
        return readyLogEnabled;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getResMd5() {
        return resMd5;
    }

    public long getResSize() {
        return resSize;
    }
}
