/*
 * Holds the online ad config as a process-wide singleton. init applies the text kept in
 * preferences, fetch downloads a new one on a worker thread, and parse applies either text to the
 * switches, the check names and the placement map that the getters read. Each placement is keyed
 * by its tag "<type>_<placement>" and built as the subclass newItem picks for its type, so a
 * getter finds it only when the class matches. Config-load listeners fire once per applied config.
 * Network listeners share one receiver.
 */
package com.up.ads.manager.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.up.ads.adapter.SpiderListener;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.settings.AdSwitch;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.request.ServerUrls;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;
import com.up.ads.util.ResDownloader;
import com.up.channel.Util;
import com.up.ads.wrapper.banner.BannerAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The online ad config: which networks serve which placement and in what order, the switches of
 * preloading, bidding, server auction and ad checks, and the settings (SettingsManager). It is
 * fetched from the ad config server at init and again on resume once its ttl is over; the last
 * good answer is kept and used at the next start until a new one arrives.
 *
 * <pre>
 * {"ttl": seconds, "bidding": bool, "preload": bool, "force_preload": bool, "preload_allowed": bool,
 *  "staggered_load": bool, "rewarded_auction_switch"/"rewarded_auction": bool,
 *  "interstitial_auction_switch"/"interstitial_auction": bool, "interstitial_check"/"reward_video_check": bool,
 *  "playable_check": bool, "ad_switch": bool, "use_local_default": bool, "check_names": {platform: name},
 *  "settings": {...}, "placements": [{"ad_type": "REWARDVIDEO", "placement_id": "rewarded_video",
 *  "networks": [{"platform": "admob", ...AdConfig2 fields}], "trigger": {...}, ...}]}
 * </pre>
 * The answer may also come wrapped as {"status":200,"data":{...}}.
 */
public class OnlineConfig {
    /** Placements are looked up under "<type>_local_default" instead of their own ids. */
    public static boolean useLocalDefault = false;

    /** How long a loaded ad stays valid when its network entry names no loadTime. */
    public static final long DEFAULT_AD_EXPIRE_MS = 60 * 60 * 1000L;
    /**
     * Preference key of the last config text that parsed; fetch writes it only after parse
     * returned true.
     */
    private static final String SP_KEY_CONFIG = "up_ads_online_config";
    /**
     * Used when the config gives no ttl, or a ttl of 0 or less.
     */
    private static final long DEFAULT_TTL_MS = 60 * 60 * 1000L;

    /**
     * Volatile, so the double-checked locking in getInstance does not hand out a half-built
     * instance.
     */
    private static volatile OnlineConfig sInstance;

    public volatile boolean biddingEnabled;
    /** The same switch as biddingEnabled (the reward adapters read it under this name). */
    public volatile boolean headerBidding;
    public volatile boolean preloadEnabled = true;
    public volatile boolean forcePreload;
    public volatile boolean preloadAllowed;
    public volatile boolean staggeredLoad;
    public volatile boolean rewardedAuctionSwitch;
    public volatile boolean rewardedAuctionEnabled;
    public volatile boolean interstitialAuctionSwitch;
    public volatile boolean interstitialAuctionEnabled;
    public volatile boolean interstitialCheckEnabled;
    public volatile boolean rewardVideoCheckEnabled;
    public volatile boolean playableCheckEnabled;

    /**
     * Placements by tag. parse replaces entries key by key, so a placement that both the old and
     * the new config hold stays findable while it runs.
     */
    private final Map<String, AdConfigItem> items = new ConcurrentHashMap<>();
    private final Map<String, String> checkNames = new ConcurrentHashMap<>();
    private final List<BannerAd.BannerConfigLoadListener> configLoadListeners = new CopyOnWriteArrayList<>();
    private final List<INetworkListener> networkListeners = new CopyOnWriteArrayList<>();
    private volatile IAdSdkEventListener adSdkEventListener;
    private volatile Context context;
    /**
     * ms when the last fetch attempt ended, set whether or not it succeeded; 0 until one ends.
     */
    private volatile long lastFetchTime;
    private volatile long ttlMs = DEFAULT_TTL_MS;
    /**
     * True while a fetch runs; further fetch calls return without starting another.
     */
    private volatile boolean fetching;
    /**
     * The one receiver for networkListeners, registered with the first of them and dropped with
     * the last; the synchronized add and remove guard it.
     */
    private BroadcastReceiver networkReceiver;

    public static OnlineConfig getInstance() {
        if (sInstance == null) {
            synchronized (OnlineConfig.class) {
                if (sInstance == null) {
                    sInstance = new OnlineConfig();
                }
            }
        }
        return sInstance;
    }

    /** Reads the kept config, then fetches a new one. */
    public void init(Context context) {
        // Keeps the application context, which lives as long as the process, and falls back to the
        // given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String cached = SpHelper.getString(this.context, SP_KEY_CONFIG);
        // Applying the kept text first lets placements be found before the server answers; with
        // nothing kept, items stay empty until a fetch succeeds.
        if (!TextUtils.isEmpty(cached)) {
            parse(cached);
        }
        // Only a listener set before init hears the launch.
        IAdSdkEventListener listener = adSdkEventListener;
        if (listener != null) {
            listener.onAdSdkLaunch(this.context);
        }
        fetch();
    }

    public static String getConfigUrl(Context context) {
        String url = ServerUrls.getAdConfigUrl();
        try {
            return url + (url.contains("?") ? "&" : "?") + "__pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
        } catch (Throwable t) {
            return url;
        }
    }

    /** Fetches the config from the server on a work thread. */
    public void fetch() {
        final Context ctx = context;
        // Before init there is no context. A call made while a fetch runs is dropped.
        if (ctx == null || fetching) {
            return;
        }
        fetching = true;
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ReportDispatcher.isEnabled()) {
                        EventReporter.reportCfgLoad("");
                    }
                    String url = getConfigUrl(ctx);
                    LogHelper.logInfo("OnlineConfig fetch: " + url);
                    String body = ConfigHttp.request(url, "GET", null, null);
                    // Stamped on failure too, so onAppResumed waits a full ttl before it tries
                    // again.
                    lastFetchTime = System.currentTimeMillis();
                    // The text is stored only after parse accepted it, so the next start never
                    // reads a config that failed to parse. Resources are refreshed only after a
                    // good config.
                    if (body != null && parse(body)) {
                        SpHelper.putString(ctx, SP_KEY_CONFIG, body);
                        if (ReportDispatcher.isEnabled()) {
                            EventReporter.reportCfgLoadOk("");
                        }
                        try {
                            ResDownloader.getInstance().updateResources();
                        } catch (Throwable t) {
                            LogHelper.error("OnlineConfig res download: " + t);
                        }
                    } else {
                        LogHelper.warn("OnlineConfig fetch failed: " + (body == null ? "no answer" : "bad config"));
                        if (ReportDispatcher.isEnabled()) {
                            EventReporter.reportCfgLoadNok(body == null ? "no answer" : "bad config");
                        }
                    }
                } finally {
                    // Cleared in finally, so a thrown error does not leave later fetches blocked.
                    fetching = false;
                }
            }
        });
    }

    /** Applies a config text; false when it cannot be read. */
    public boolean parse(String text) {
        try {
            JSONObject root = new JSONObject(text);
            // Reads the object under "data" when there is one, and the root itself otherwise.
            JSONObject cfg = root.optJSONObject("data") != null ? root.optJSONObject("data") : root;
            // Each switch is set as it is read, and a missing key gives its default rather than
            // the previous value. An exception later in parse leaves the switches already set in
            // place.
            biddingEnabled = cfg.optBoolean("bidding", false);
            headerBidding = biddingEnabled;
            preloadEnabled = cfg.optBoolean("preload", true);
            forcePreload = cfg.optBoolean("force_preload", false);
            preloadAllowed = cfg.optBoolean("preload_allowed", false);
            staggeredLoad = cfg.optBoolean("staggered_load", false);
            rewardedAuctionSwitch = cfg.optBoolean("rewarded_auction_switch", false);
            rewardedAuctionEnabled = cfg.optBoolean("rewarded_auction", false);
            interstitialAuctionSwitch = cfg.optBoolean("interstitial_auction_switch", false);
            interstitialAuctionEnabled = cfg.optBoolean("interstitial_auction", false);
            interstitialCheckEnabled = cfg.optBoolean("interstitial_check", false);
            rewardVideoCheckEnabled = cfg.optBoolean("reward_video_check", false);
            playableCheckEnabled = cfg.optBoolean("playable_check", false);
            useLocalDefault = cfg.optBoolean("use_local_default", false);
            AdSwitch.setEnabled(cfg.optBoolean("ad_switch", true));
            long ttl = cfg.optLong("ttl", 0);
            // ttl is in seconds, so 300 gives 300000 ms. A value of 0, a negative value or a
            // missing key gives the one-hour default.
            ttlMs = ttl > 0 ? ttl * 1000L : DEFAULT_TTL_MS;
            SettingsManager.getInstance().update(cfg.optJSONObject("settings"));

            // Names are collected first and then swapped in; a config without check_names leaves
            // the map empty.
            Map<String, String> names = new ConcurrentHashMap<>();
            JSONObject check = cfg.optJSONObject("check_names");
            if (check != null) {
                for (Iterator<String> it = check.keys(); it.hasNext(); ) {
                    String key = it.next();
                    names.put(key, check.optString(key));
                }
            }
            checkNames.clear();
            checkNames.putAll(names);

            Map<String, AdConfigItem> parsed = new ConcurrentHashMap<>();
            JSONArray placements = cfg.optJSONArray("placements");
            if (placements != null) {
                for (int i = 0; i < placements.length(); i++) {
                    JSONObject p = placements.optJSONObject(i);
                    // Entries that are not objects, or whose ad_type AdType.parse does not turn
                    // into a type, are skipped.
                    AdType type = p == null ? null : AdType.parse(p.optString("ad_type"));
                    if (type == null) {
                        continue;
                    }
                    AdConfigItem item = newItem(type);
                    item.parse(type, p);
                    // When two placements share a tag, the later one in the array wins.
                    parsed.put(item.getTag(), item);
                }
            }
            // New entries are added or replaced first; tags the new config lacks are dropped
            // after.
            items.putAll(parsed);
            items.keySet().retainAll(parsed.keySet());
            LogHelper.logInfo("OnlineConfig loaded, placements: " + items.keySet());

            IAdSdkEventListener listener = adSdkEventListener;
            if (listener != null) {
                // Every applied placement is announced, including those unchanged since the last
                // config.
                for (AdConfigItem item : parsed.values()) {
                    listener.onAdSdkBindAff(item.getPlacementId());
                }
            }
            // The listeners are copied and removed before any is called, so each one fires once.
            // One added during a callback waits for the next config. A throwing listener is logged
            // and the rest still run.
            List<BannerAd.BannerConfigLoadListener> waiting = new ArrayList<>(configLoadListeners);
            configLoadListeners.removeAll(waiting);
            for (BannerAd.BannerConfigLoadListener l : waiting) {
                try {
                    l.onConfigLoaded();
                } catch (Throwable t) {
                    LogHelper.error("OnlineConfig config listener: " + t);
                }
            }
            return true;
        } catch (Throwable t) {
            LogHelper.error("OnlineConfig parse: " + t);
            // On false, fetch keeps the previously stored text.
            return false;
        }
    }

    private static AdConfigItem newItem(AdType type) {
        // INTERSTITIAL and EXIT become AdConfig2, which getAdConfig looks for, and BANNER and
        // RECTANGLE become AdSlotConfig, which getConfig looks for. Unlisted types get the base
        // AdConfigItem, which none of the typed getters returns.
        switch (type) {
            case REWARDVIDEO:
                return new PlacementConfig();
            case INTERSTITIAL:
            case EXIT:
                return new AdConfig2();
            case BANNER:
            case RECTANGLE:
                return new AdSlotConfig();
            default:
                return new AdConfigItem();
        }
    }

    /**
     * Sets the target's public fields named like the JSON keys (text, numbers, booleans, lists of
     * text); other keys are skipped.
     */
    public static void fillFields(Object target, JSONObject json) {
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // getField finds public fields only, inherited ones included. A key with no such
                // field is skipped silently.
                Field field = target.getClass().getField(key);
                // Static and final fields are left alone, even when their names match.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == String.class) {
                    // JSON null gives a null String. Values that do not convert give 0, false or
                    // NaN; for example {"timeout":"abc"} sets an int field to 0.
                    field.set(target, json.isNull(key) ? null : json.optString(key));
                } else if (t == int.class) {
                    field.setInt(target, json.optInt(key));
                } else if (t == long.class) {
                    field.setLong(target, json.optLong(key));
                } else if (t == boolean.class) {
                    field.setBoolean(target, json.optBoolean(key));
                } else if (t == double.class) {
                    field.setDouble(target, json.optDouble(key));
                } else if (List.class.isAssignableFrom(t)) {
                    JSONArray array = json.optJSONArray(key);
                    List<String> list = new ArrayList<>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                    }
                    field.set(target, list);
                }
            } catch (NoSuchFieldException ignore) {
            } catch (Throwable t) {
                // A failure on one key is logged, and the loop goes on with the next key.
                LogHelper.warn("OnlineConfig field " + key + ": " + t);
            }
        }
    }

    /** The interstitial or exit placement of the key "<type>_<placement>", or null. */
    public AdConfig2 getAdConfig(String key) {
        // Each typed getter returns null for a null key, an unknown tag or a placement of another
        // class.
        AdConfigItem item = key == null ? null : items.get(key);
        return item instanceof AdConfig2 ? (AdConfig2) item : null;
    }

    /** The rewarded-video placement of the key, or null. */
    public PlacementConfig getPlacementConfig(String key) {
        AdConfigItem item = key == null ? null : items.get(key);
        return item instanceof PlacementConfig ? (PlacementConfig) item : null;
    }

    /** The banner slot of the key, or null. */
    public AdSlotConfig getConfig(String key) {
        AdConfigItem item = key == null ? null : items.get(key);
        return item instanceof AdSlotConfig ? (AdSlotConfig) item : null;
    }

    public boolean hasConfig() {
        return !items.isEmpty();
    }

    /** The check name the config gives the platform; empty when its ads are not checked. */
    public String getCheckName(String platformType) {
        IAdSdkEventListener listener = adSdkEventListener;
        if (listener != null) {
            // A non-empty id from the listener wins over check_names. With neither, the answer is
            // "".
            String id = listener.getAdSdkCheckId(platformType);
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        String name = platformType == null ? null : checkNames.get(platformType);
        return name == null ? "" : name;
    }

    /**
     * Uploads an ad check {at, aoo, fn, nm[, vp]} and tells the listener the upload's "fn" key on
     * success or failure.
     */
    public void uploadCheck(Map<String, Object> params, SpiderListener listener) {
        IAdSdkEventListener eventListener = adSdkEventListener;
        if (eventListener != null) {
            // The listener gets the whole map, with its "aoo" value as the ad object, before the
            // upload and whatever its result.
            eventListener.onAdSdkCheck(params, params.get("aoo"));
        }
        // A missing fn becomes the text "null".
        String fn = String.valueOf(params.get("fn"));
        boolean ok = false;
        try {
            JSONObject body = new JSONObject();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object v = e.getValue();
                // Numbers and booleans stay JSON values. Everything else, null included, is sent
                // as its string form.
                body.put(e.getKey(), v instanceof Number || v instanceof Boolean ? v : String.valueOf(v));
            }
            // Runs on the caller's thread and blocks it for the whole round trip, up to
            // ConfigHttp's timeouts.
            String answer = ConfigHttp.request(ServerUrls.getSdkHost() + "/adCheck.php", "POST", body.toString(), "application/json");
            // Success needs a 2xx answer whose JSON status is 200. A body that is not JSON lands
            // in the catch and counts as failure.
            ok = answer != null && new JSONObject(answer).optInt("status") == 200;
        } catch (Throwable t) {
            LogHelper.warn("OnlineConfig uploadCheck: " + t);
        }
        if (listener != null) {
            if (ok) {
                listener.onSuccess(fn);
            } else {
                listener.onFailed(fn);
            }
        }
    }

    public void setAdSdkEventListener(IAdSdkEventListener listener) {
        this.adSdkEventListener = listener;
    }

    /** Called once, by the next config that arrives. */
    public void addConfigLoadListener(BannerAd.BannerConfigLoadListener listener) {
        if (listener != null) {
            configLoadListeners.add(listener);
        }
    }

    /**
     * A duplicate listener is ignored. Locking shared with removeNetworkListener keeps registering
     * and unregistering from interleaving.
     */
    public synchronized void addNetworkListener(INetworkListener listener) {
        if (listener == null || networkListeners.contains(listener)) {
            return;
        }
        networkListeners.add(listener);
        Context ctx = context;
        // Before init there is no context and no receiver. A listener added then gets events only
        // once another new listener is added after init.
        if (networkReceiver == null && ctx != null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    boolean available = Util.isNetworkAvailable(c);
                    // Wi-Fi is reported only while connected.
                    boolean wifi = available && "wifi".equals(DeviceInfoHelper.getNetWorkType(c));
                    for (INetworkListener l : networkListeners) {
                        try {
                            l.onNetworkChanged(available, wifi);
                        } catch (Throwable t) {
                            LogHelper.error("OnlineConfig network listener: " + t);
                        }
                    }
                }
            };
            ctx.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeNetworkListener(INetworkListener listener) {
        networkListeners.remove(listener);
        // The last removal unregisters the receiver and drops it, so the next add creates a new
        // one; a failed unregister is ignored.
        if (networkListeners.isEmpty() && networkReceiver != null && context != null) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (Throwable ignore) {
            }
            networkReceiver = null;
        }
    }

    /** Loads every placement now. */
    public void loadAdsByManual() {
        Context ctx = context;
        if (ctx == null) {
            LogHelper.logDebugError("loadAdsByManual: call UPAdsSdk.init first");
            return;
        }
        // Loads each placement through the strategy chosen for it. A failing placement is logged
        // and the others still load.
        for (AdConfigItem item : items.values()) {
            try {
                RequestStrategyFactory.getStrategy(item).load(ctx);
            } catch (Throwable t) {
                LogHelper.error("loadAdsByManual " + item.getTag() + ": " + t);
            }
        }
    }

    /** Back in the foreground: fetches again when the config is older than its ttl. */
    public void onAppResumed() {
        // With a ttl of 3600 s, a resume 30 min after the last fetch does nothing and one 61 min
        // after fetches. Until the first fetch ends lastFetchTime is 0, so fetch is called and
        // returns at once if one is still running.
        if (context != null && System.currentTimeMillis() - lastFetchTime >= ttlMs) {
            fetch();
        }
    }
}
