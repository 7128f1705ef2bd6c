/*
 * Stand-in for the ad-mediation servers, not the real service: the online ad config (which
 * networks serve which placement, in what order, with which switches and settings), the ad-check
 * upload and the auction / bidding answers. A test can put its own config text under
 * store key "ads.config"; "ads.auction.lose" (any value) makes the server lose every bid.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class AdRoutes {
    public static final String KEY_CONFIG = "ads.config";
    public static final String KEY_AUCTION_LOSE = "ads.auction.lose";
    /** Ad checks uploaded so far (JSON text each). */
    public static final String KEY_CHECKS = "ads.checks";

    private AdRoutes() {
    }

    public static void register(final LocalServer s) {
        s.route("/adConfig.php", new LocalServer.Route() {
            @Override
            public LocalServer.Response handle(LocalServer.Request r) {
                Object config = s.store.get(KEY_CONFIG);
                return LocalServer.Response.json(config != null ? config : defaultConfig());
            }
        });
        s.route("/adCheck.php", new LocalServer.Route() {
            @Override
            @SuppressWarnings("unchecked")
            public LocalServer.Response handle(LocalServer.Request r) {
                synchronized (s.store) {
                    List<String> checks = (List<String>) s.store.get(KEY_CHECKS);
                    if (checks == null) {
                        checks = Collections.synchronizedList(new ArrayList<String>());
                        s.store.put(KEY_CHECKS, checks);
                    }
                    checks.add(r.bodyString());
                }
                return LocalServer.Response.json("{\"status\":200}");
            }
        });
        s.route("/adBidding.php", new LocalServer.Route() {
            @Override
            public LocalServer.Response handle(LocalServer.Request r) throws Exception {
                return auction(s, r);
            }
        });
    }

    /** The JSON the request carries: its body, or a form/query field holding JSON. */
    private static Object findJson(LocalServer.Request r) {
        String body = r.bodyString().trim();
        Object json = parse(body);
        if (json != null) return json;
        for (Map.Entry<String, String> e : r.params().entrySet()) {
            json = parse(e.getValue().trim());
            if (json != null) return json;
        }
        return null;
    }

    private static Object parse(String text) {
        try {
            if (text.startsWith("[")) return new JSONArray(text);
            if (text.startsWith("{")) return new JSONObject(text);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Header bidding: an array of {__aff_info, is_ready, price, ad_token} is answered with the
     * ready tokens, highest price first. Server auction of ready ads: {"d":[request ids]} comes
     * back in the same order. A bid {"d":[{"req_id", "f"|"fi": price}]} is answered "win" when it
     * is above 0 (and the server is not told to lose).
     */
    private static LocalServer.Response auction(LocalServer s, LocalServer.Request r) throws Exception {
        Object json = findJson(r);
        if (json instanceof JSONArray) {
            JSONArray offers = (JSONArray) json;
            List<JSONObject> ready = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                JSONObject o = offers.optJSONObject(i);
                if (o != null && (o.optBoolean("is_ready") || o.optDouble("price", -1) > 0)) ready.add(o);
            }
            Collections.sort(ready, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(b.optDouble("price", -1), a.optDouble("price", -1));
                }
            });
            JSONArray keys = new JSONArray();
            for (JSONObject o : ready) keys.put(o.optString("ad_token"));
            return LocalServer.Response.json(keys);
        }
        if (json instanceof JSONObject) {
            JSONArray d = ((JSONObject) json).optJSONArray("d");
            if (d != null && d.length() > 0 && d.optJSONObject(0) != null) {
                JSONObject bid = d.optJSONObject(0);
                double price = bid.has("f") ? bid.optDouble("f", 0) : bid.optDouble("fi", 0);
                boolean win = price > 0 && !s.store.containsKey(KEY_AUCTION_LOSE);
                return LocalServer.Response.text(200, win ? "win" : "loss");
            }
            if (d != null) {
                return LocalServer.Response.json(new JSONObject().put("d", d));
            }
        }
        return LocalServer.Response.text(400, "no auction data");
    }

    private static JSONObject network(String platform, String key, String value) throws Exception {
        JSONObject n = new JSONObject();
        n.put("platform", platform);
        n.put(key, value);
        n.put("description", "{\"platform\":\"" + platform + "\",\"" + key + "\":\"" + value + "\"}");
        return n;
    }

    /** Two networks for each of the reward video, an interstitial and a banner; the exit ads. */
    public static JSONObject defaultConfig() {
        try {
            JSONObject cfg = new JSONObject();
            cfg.put("ttl", 3600);
            cfg.put("preload", true);
            JSONObject settings = new JSONObject();
            settings.put("retry_count", 2);
            settings.put("retry_intervals", new JSONArray().put(5000).put(10000));
            settings.put("work_delay", 500);
            settings.put("bid_delay", 500);
            settings.put("url", LocalServer.BASE + "apps.html");
            settings.put("title", "More games");
            cfg.put("settings", settings);

            JSONArray placements = new JSONArray();

            JSONObject reward = new JSONObject();
            reward.put("ad_type", "REWARDVIDEO");
            reward.put("placement_id", "rewarded_video");
            reward.put("show_ad", true);
            reward.put("min_watch_time", 15);
            reward.put("networks", new JSONArray()
                    .put(network("admob", "adUnitId", "ca-app-pub-standin/reward"))
                    .put(network("vungle", "placement", "REWARDED-01").put("mediationKey", "vungle-app")));
            placements.put(reward);

            JSONObject inter = new JSONObject();
            inter.put("ad_type", "INTERSTITIAL");
            inter.put("placement_id", "inter_main");
            inter.put("min_delay", 0);
            inter.put("max_delay", 500);
            inter.put("trigger", new JSONObject().put("daily_max", 10));
            inter.put("networks", new JSONArray()
                    .put(network("admob", "adUnitId", "ca-app-pub-standin/inter").put("slotId", "inter1"))
                    .put(network("facebook", "slotId", "1234_5678")));
            placements.put(inter);

            JSONObject banner = new JSONObject();
            banner.put("ad_type", "BANNER");
            banner.put("placement_id", "banner_main");
            banner.put("init_number", 2);
            banner.put("timer_interval", 30);
            banner.put("networks", new JSONArray()
                    .put(network("admob", "adUnitId", "ca-app-pub-standin/banner").put("slotId", "banner1"))
                    .put(network("facebook", "slotId", "1234_9999")));
            placements.put(banner);

            JSONObject exit = new JSONObject();
            exit.put("ad_type", "EXIT");
            exit.put("placement_id", "exit_ads");
            exit.put("networks", new JSONArray()
                    .put(new JSONObject().put("platform", "exit_inner_single").put("description", "exit single"))
                    .put(new JSONObject().put("platform", "exit_inner_list").put("description", "exit list")));
            placements.put(exit);

            cfg.put("placements", placements);
            return cfg;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
