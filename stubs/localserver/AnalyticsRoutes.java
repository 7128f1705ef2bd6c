/*
 * Stand-in for the ad SDK's analytics, tracking, privacy, A/B-config and resource-download
 * servers, not the real services. register() also sets the host settings (system properties
 * up.ads.host, up.report.host, up.analysis.host) so the SDK calls this server.
 *   /analysis/upload   event records ("r1;r2;...", gzip body) -> {"content":"ok"}; kept under KEY_EVENTS
 *   /analysis/userid   {"success":true,"userId":...,"statusCode":200 new | 201 known}
 *   /analysis/config   {"disabled_events":[...]} (KEY_ANALYSIS_CONFIG, else none off)
 *   /report-ads/       tracking event (UpDecode-encoded form) -> {"status":200}; kept under KEY_TRACKING
 *   /report-ads/ad_event  ad lifecycle reports (JSON) -> {"status":200}; kept under KEY_AD_EVENTS
 *   /gdpr_user, /gdpr_auth, /is_eu   privacy config, the user's status, the EU check
 *   /abtest            A/B config, UpDecode-encoded {"status":200,"data":{"ttl":..,<placement>:{..}}}
 *   /files/...         files put with putFile; honours "Range: bytes=N-" with 206
 * A test makes a route fail with the store keys KEY_FAIL_UPLOAD, KEY_FAIL_TRACKING.
 */
package localserver;

import com.sm.up.decode.UpDecode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class AnalyticsRoutes {
    /** List of event records (String) uploaded so far. */
    public static final String KEY_EVENTS = "analytics.events";
    /** Map device id -> user id given out. */
    public static final String KEY_USERS = "analytics.users";
    /** Config text answered to /analysis/config. */
    public static final String KEY_ANALYSIS_CONFIG = "analytics.config";
    /** Any value: uploads are answered with 500. */
    public static final String KEY_FAIL_UPLOAD = "analytics.fail";
    /** List of tracking events (Map of their fields) received. */
    public static final String KEY_TRACKING = "tracking.events";
    /** Any value: tracking posts are answered {"status":500}. */
    public static final String KEY_FAIL_TRACKING = "tracking.fail";
    /** List of ad lifecycle report batches (JSON text) received. */
    public static final String KEY_AD_EVENTS = "report.ad_events";
    /** JSONObject: need_validated, device_info, msg of the privacy config. */
    public static final String KEY_GDPR_CONFIG = "gdpr.config";
    /** Integer: the privacy status the server holds. */
    public static final String KEY_GDPR_STATUS = "gdpr.status";
    /** Any value: this device is in the EU. */
    public static final String KEY_IS_EU = "gdpr.is_eu";
    /** JSONObject: the A/B data answered (placement -> config, and ttl). */
    public static final String KEY_ABTEST = "abtest.data";
    private static final String FILE_PREFIX = "file:";

    private AnalyticsRoutes() {
    }

    /** Serves bytes at BASE + path (path like "files/ads/a.png"). */
    public static void putFile(LocalServer s, String path, byte[] data) {
        s.store.put(FILE_PREFIX + "/" + path.replaceFirst("^/+", ""), data);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(LocalServer s, String key) {
        synchronized (s.store) {
            List<T> list = (List<T>) s.store.get(key);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<T>());
                s.store.put(key, list);
            }
            return list;
        }
    }

    public static void register(final LocalServer s) {
        String base = LocalServer.BASE.substring(0, LocalServer.BASE.length() - 1);
        System.setProperty("up.ads.host", base);
        System.setProperty("up.report.host", base + "/report-ads");
        System.setProperty("up.analysis.host", base + "/analysis");

        s.route("/analysis/upload", r -> {
            if (s.store.containsKey(KEY_FAIL_UPLOAD)) return LocalServer.Response.text(500, "upload refused");
            Map<String, String> query = new LinkedHashMap<>();
            parse(r.query, query);
            if (query.getOrDefault("userId", "").isEmpty()) return LocalServer.Response.text(400, "no userId");
            byte[] body = r.body;
            if ("gzip".equalsIgnoreCase(r.headers.getOrDefault("content-encoding", ""))) body = gunzip(body);
            List<String> events = list(s, KEY_EVENTS);
            for (String record : new String(body, StandardCharsets.UTF_8).split(";")) {
                if (!record.isEmpty()) events.add(record);
            }
            return LocalServer.Response.json(new JSONObject().put("content", "ok"));
        });
        s.route("/analysis/userid", r -> {
            Map<String, String> p = r.params();
            String did = p.getOrDefault("did", "");
            Map<String, String> users;
            synchronized (s.store) {
                users = (Map<String, String>) s.store.computeIfAbsent(KEY_USERS, k -> new ConcurrentHashMap<String, String>());
            }
            boolean known = !did.isEmpty() && users.containsKey(did);
            String userId = known ? users.get(did) : "u-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            if (!did.isEmpty()) users.put(did, userId);
            return LocalServer.Response.json(new JSONObject().put("success", true).put("userId", userId)
                    .put("statusCode", known ? 201 : 200));
        });
        s.route("/analysis/config", r -> {
            Object config = s.store.get(KEY_ANALYSIS_CONFIG);
            return LocalServer.Response.json(config != null ? config : new JSONObject().put("disabled_events", new JSONArray()));
        });
        s.route("/report-ads/", r -> {
            if (!"POST".equals(r.method)) return LocalServer.Response.text(405, "POST only");
            String form = UpDecode.decodeTextForString(r.bodyString(), null);
            if (form == null) return LocalServer.Response.json(new JSONObject().put("status", 400));
            Map<String, String> fields = new LinkedHashMap<>();
            parse(form, fields);
            parse(r.query, fields);
            list(s, KEY_TRACKING).add(fields);
            int status = s.store.containsKey(KEY_FAIL_TRACKING) ? 500 : 200;
            return LocalServer.Response.json(new JSONObject().put("status", status));
        });
        s.route("/report-ads/ad_event", r -> {
            JSONObject batch = new JSONObject(r.bodyString());
            list(s, KEY_AD_EVENTS).add(batch.toString());
            return LocalServer.Response.json(new JSONObject().put("status", 200));
        });
        s.route("/gdpr_user", r -> {
            JSONObject config = (JSONObject) s.store.get(KEY_GDPR_CONFIG);
            JSONObject reply = new JSONObject()
                    .put("need_validated", config != null ? config.optInt("need_validated", 0) : 0)
                    .put("device_info", config != null ? config.optInt("device_info", 1) : 1)
                    .put("msg", config != null ? config.optString("msg", "") : "")
                    .put("m_status", s.store.getOrDefault(KEY_GDPR_STATUS, 0));
            return LocalServer.Response.json(reply);
        });
        s.route("/gdpr_auth", r -> {
            String status = r.params().get("m_status");
            if (status == null) return LocalServer.Response.text(400, "no m_status");
            s.store.put(KEY_GDPR_STATUS, Integer.parseInt(status));
            return LocalServer.Response.json(new JSONObject().put("status", 200));
        });
        s.route("/is_eu", r -> LocalServer.Response.json(
                new JSONObject().put("is_eu", s.store.containsKey(KEY_IS_EU) ? 1 : 0)));
        s.route("/abtest", r -> {
            Map<String, String> p = r.params();
            if (!p.containsKey("account_id")) return LocalServer.Response.text(400, "no account_id");
            JSONObject data = (JSONObject) s.store.get(KEY_ABTEST);
            if (data == null) data = new JSONObject().put("ttl", 600);
            String reply = new JSONObject().put("status", 200).put("data", data).toString();
            return new LocalServer.Response(200, "text/plain; charset=utf-8",
                    UpDecode.encodeTextForString(reply, null).getBytes(StandardCharsets.UTF_8));
        });
        s.route("/files/*", r -> {
            byte[] data = (byte[]) s.store.get(FILE_PREFIX + r.path);
            if (data == null) return LocalServer.Response.text(404, "no file " + r.path);
            String range = r.headers.get("range");
            if (range == null || !range.startsWith("bytes=")) {
                return new LocalServer.Response(200, "application/octet-stream", data);
            }
            String[] parts = range.substring(6).split("-", -1);
            long start = Long.parseLong(parts[0].trim());
            long end = parts.length > 1 && !parts[1].trim().isEmpty() ? Long.parseLong(parts[1].trim()) : data.length - 1;
            if (start >= data.length || start > end) {
                LocalServer.Response none = new LocalServer.Response(416, "text/plain", new byte[0]);
                none.headers.put("Content-Range", "bytes */" + data.length);
                return none;
            }
            end = Math.min(end, data.length - 1);
            LocalServer.Response part = new LocalServer.Response(206, "application/octet-stream",
                    Arrays.copyOfRange(data, (int) start, (int) end + 1));
            part.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            part.headers.put("Accept-Ranges", "bytes");
            return part;
        });
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            try {
                into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] gunzip(byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
