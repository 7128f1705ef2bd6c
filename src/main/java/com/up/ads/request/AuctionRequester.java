package com.up.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UpBaseSdk;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.http.HttpClient;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.UpAnalysis;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad SDK's requests to its servers (ServerUrls): privacy (GDPR) config and status, the EU
 * check, the A/B test config, the auction and bidding calls and click tracking. Each runs on the
 * HTTP pool; its callback gets the answer's body (String) on a 200 and onFailed otherwise.
 */
public class AuctionRequester {
    private static final Map<String, String> FORM = new HashMap<>();

    static {
        FORM.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

    /** The privacy config of this app: {need_validated, device_info, msg, m_status}. */
    public static void requestGdprConfig(Callback callback) {
        call("GET", new UrlQuery().addParams(deviceParams()).appendToUrl(ServerUrls.getGdprUserUrl()), null, 0, callback);
    }

    /** Tells the server the user's privacy choice (1 accepted, 2 declined). */
    public static void syncStatus(final int status) {
        Map<String, String> params = deviceParams();
        params.put("m_status", String.valueOf(status));
        call("POST", ServerUrls.getGdprAuthUrl(), new UrlQuery().addParams(params).toString(), 0, new Callback() {
            @Override
            public void onSuccess(Object result) {
                LogHelper.logInfo("gdpr status " + status + " synced: " + result);
            }

            @Override
            public void onFailed(Exception e) {
                LogHelper.warn("gdpr status " + status + " not synced: " + e);
            }
        });
    }

    /** Whether this device is in the EU: {is_eu: 0|1}. */
    public static void checkEuropeanUnion(Callback callback) {
        call("GET", new UrlQuery().addParams(deviceParams()).appendToUrl(ServerUrls.getIsEuUrl()), null, 0, callback);
    }

    /**
     * The A/B test config of a game account from the game's own hosts: tried in turn, up to
     * retryLimit times in all (at least once), each with the timeout in seconds. The form carries
     * the account, flag, key and time, signed with HMAC-SHA256 under the secret. The answer is
     * encoded text (UpDecode).
     */
    public static void request(final Context context, final String accountId, final boolean flag, final int timeout,
                               final String key, final String secret, final int retryLimit, final String[] hosts,
                               final Callback callback) {
        Helper.runInHttpThreadPool(new Runnable() {
            @Override
            public void run() {
                if (hosts == null || hosts.length == 0) {
                    callback.onFailed(new IllegalArgumentException("no abtest host"));
                    return;
                }
                Map<String, String> params = new LinkedHashMap<>();
                params.put("account_id", accountId == null ? "" : accountId);
                params.put("flag", flag ? "1" : "0");
                params.put("key", key == null ? "" : key);
                params.put("pkg", DeviceInfoHelper.getPackageName(context));
                params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
                String query = new UrlQuery().addParams(params).toString();
                params.put("sign", sign(secret, query));
                String body = new UrlQuery().addParams(params).toString();
                int tries = Math.max(1, retryLimit);
                Exception last = null;
                for (int i = 0; i < tries; i++) {
                    try {
                        HttpClient.Result result = HttpClient.execute("POST", hosts[i % hosts.length], body, FORM,
                                timeout > 0 ? timeout * 1000 : HttpClient.TIMEOUT_MS);
                        if (result.code == 200) {
                            callback.onSuccess(result.body);
                            return;
                        }
                        last = new IOException("HTTP " + result.code);
                    } catch (Exception e) {
                        last = e;
                    }
                }
                callback.onFailed(last);
            }
        });
    }

    /**
     * A header-bidding price (Facebook) to the auction: body {"d":[{"req_id","fi"}]}, format "f",
     * affInfo already URL-encoded. The answer is "win" when the bid won.
     */
    public static void request(Context context, String body, String format, String affInfo, Callback callback) {
        Map<String, String> params = baseParams();
        params.put("__act", "bid");
        params.put("d", body);
        params.put("f", format);
        String form = new UrlQuery().addParams(params).toString() + "&__aff_info=" + (affInfo == null ? "" : affInfo);
        call("POST", ServerUrls.getAdBiddingUrl(), form, 0, callback);
    }

    /** Asks which of the preloaded request ids to use: answer {"d":[reqId, ...]} in order. */
    public static void callAuction(Context context, ArrayList<String> requestIds, Callback callback) {
        Map<String, String> params = baseParams();
        params.put("__act", "auction");
        try {
            params.put("d", new JSONObject().put("d", new JSONArray(requestIds)).toString());
        } catch (Exception e) {
            callback.onFailed(e);
            return;
        }
        call("POST", ServerUrls.getAdBiddingUrl(), new UrlQuery().addParams(params).toString(), 0, callback);
    }

    /**
     * The loaded networks and their prices (a JSON array of {__aff_info, is_ready, price,
     * ad_token}) for the server's choice: answer a JSON array of ad tokens, best first.
     */
    public static void newBiddingFromServer(String adType, String json, Callback callback) {
        Map<String, String> params = baseParams();
        params.put("__act", "bidding");
        params.put("type", adType == null ? "" : adType);
        params.put("d", json);
        call("POST", ServerUrls.getAdBiddingUrl(), new UrlQuery().addParams(params).toString(), 0, callback);
    }

    /** Calls an ad's click-tracking URL; the answer is not read. */
    public static void reportClick(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Helper.runInHttpThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.Result result = HttpClient.execute("GET", url, null, null, HttpClient.TIMEOUT_MS);
                    LogHelper.logInfo("click tracked " + url + ": " + result.code);
                } catch (Throwable t) {
                    LogHelper.warn("click tracking failed " + url + ": " + t);
                }
            }
        });
    }

    private static Map<String, String> baseParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("__pkg", DeviceInfoHelper.getPackageName(UpBaseSdk.getContext()));
        params.put("__sta_token", UpAnalysis.getUserId());
        return params;
    }

    private static Map<String, String> deviceParams() {
        Context context = UpBaseSdk.getContext();
        Map<String, String> params = baseParams();
        params.put("__gaid", DeviceInfoHelper.getGaid(context));
        params.put("__android_id", DeviceInfoHelper.getAId(context));
        return params;
    }

    private static void call(final String method, final String url, final String body, final int timeoutMs,
                             final Callback callback) {
        Helper.runInHttpThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient.Result result = HttpClient.execute(method, url, body, body == null ? null : FORM,
                            timeoutMs > 0 ? timeoutMs : HttpClient.TIMEOUT_MS);
                    if (result.code == 200) {
                        callback.onSuccess(result.body);
                    } else {
                        callback.onFailed(new IOException("HTTP " + result.code + " from " + url));
                    }
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /** HMAC-SHA256 of the text under the secret, as lower-case hex ("" without a secret). */
    private static String sign(String secret, String text) {
        if (TextUtils.isEmpty(secret)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
