/*
 * Fetches A/B test configuration from the server through AuctionRequester, caches the raw encoded
 * reply in SharedPreferences, and serves per-placement settings from that cache. initAbtConfig
 * saves the request parameters in static fields when an account id is given, then starts a
 * request. getAbTestConfig reads the account cache ("abt_config_forcp") first and otherwise falls
 * back to the default cache while starting a fresh account request. A single Runnable per instance
 * drives each request and reschedules itself on the work thread: every 3 s while offline, with
 * doubling backoff after failures, and after the server's ttl on success.
 */
package com.up.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class AbTestManager {

    /**
     * Set just before a request is sent and cleared in both result paths; while it is true, a
     * rerun of the task returns without sending a second request.
     */
    private boolean requesting;
    public AbTestManager() {
    }

    private static AbTestManager defaultInstance;

    private static AbTestManager gameInstance;

    /**
     * An empty or null id gets the default instance and any non-empty id gets the game instance,
     * so the two modes keep separate task, retry and in-flight state.
     */
    public static AbTestManager getInstance(final String gameAccountId) {
        if (!TextUtils.isEmpty(gameAccountId)) {
            if (gameInstance == null) {
                gameInstance = new AbTestManager();
            }
            return gameInstance;
        }
        if (defaultInstance == null) {
            defaultInstance = new AbTestManager();
        }
        return defaultInstance;
    }

    /**
     * Created on the first requestAbTestConfig call and reused after that, so its captured
     * context, id and parameters are those of that first call; later calls only run the same task
     * again.
     */
    private Runnable configRequestTask;
    /**
     * Counts runs that reach the request step, including runs that find a request already in
     * flight; only a reply with status 200 resets it.
     */
    private int retryCount;
    private final int maxRetryCount = 8;

    /**
     * Written only by initAbtConfig with a non-empty account id and shared by both instances;
     * getAbTestConfig needs them to request the account config.
     */
    private static String gameAccountId;
    private static boolean abtestFlag;
    private static int abtestTimeout;
    private static String abtestKey;
    private static String abtestSecret;
    private static int abtestRetryLimit;
    private static String[] abtestHosts;
    /**
     * Doubled before each retry, so failures wait 2, 4, 8, 16 s and so on; a reply with status 200
     * resets it to 1.
     */
    private int retryDelaySeconds = 1;

    private void requestAbTestConfig(final Context context,
                                     final String accountId,
                                     final boolean flag,
                                     final int timeOut,
                                     final String key,
                                     final String secret,
                                     final int retryLimit,
                                     final String[] hosts) {
        if (configRequestTask == null) {
            configRequestTask = new Runnable() {
                @Override
                public void run() {
                    //非game abtest模式下,如若缓存了game abtest配置,则不走该请求
                    if (!TextUtils.isEmpty(accountId) || !SpHelper.contains(context, "abt_config_forcp")) {
                        // While offline, checks again every 3 s without using up an attempt.
                        if (!Util.isNetworkAvailable(context)) {
                            Helper.runOnWorkThread(configRequestTask, 3 * 1000);
                            return;
                        }
                        // Once the count passes 8, the run returns without rescheduling, and it
                        // stays that way until a reply with status 200 resets the count.
                        retryCount += 1;
                        if (retryCount > maxRetryCount) {
                            return;
                        }

                        if (requesting) {
                            return;
                        }
                        requesting = true;

                        AuctionRequester.request(context, accountId, flag, timeOut, key, secret, retryLimit, hosts, new Callback() {

                            public void handleResult(String paramJSONObject) {
                                requesting = false;
                                // The reply is decoded only to be read here; the cache stores the
                                // encoded string, and getAbTestConfig decodes it again on each
                                // read.
                                String result = UpDecode.decodeTextForString(paramJSONObject, null);
                                try {
                                    // 上报callback信息
                                    if (ReportDispatcher.isEnabled()) {
                                        EventReporter.reportAbtestInitOk("ABTest Result:" + result);
                                    }

                                    JSONObject json = new JSONObject(result);
                                    int status = json.optInt("status");
                                    // This is the "status" field of the body, not the HTTP code;
                                    // any other value, like a decode or parse error below, goes
                                    // through onFailed(null) and its backoff.
                                    if (status == HttpURLConnection.HTTP_OK) {
                                        retryCount = 0;
                                        retryDelaySeconds = 1;

                                        // save ab test config
                                        if (!TextUtils.isEmpty(accountId)) {
                                            LogHelper.logInfo("abtest config b return: "+result);
                                            SpHelper.putString(UPAdsSdk.getContext(), "abt_config_forcp", paramJSONObject);
                                        } else {
                                            LogHelper.logInfo("abtest config a return: "+result);
                                            SpHelper.putString(UPAdsSdk.getContext(), "abt_config_default", paramJSONObject);
                                        }

                                        JSONObject data = json.optJSONObject("data");
                                        if (data != null) {
                                            long ttl = data.optLong("ttl");
                                            // ttl is in seconds; if it is missing or ≤ 0, no
                                            // refresh is scheduled. With ttl 3600 the task runs
                                            // again after 3,600,000 ms.
                                            boolean invalid = ttl <= 0;
                                            if (!invalid) {
                                                if (TextUtils.isEmpty(accountId)) {
                                                    // Default mode refreshes only while no account
                                                    // config is cached. The pending run is removed
                                                    // first, so only one refresh stays queued.
                                                    if (!SpHelper.contains(context, "abt_config_forcp")) {
                                                        Helper.removeOnWorkThread(configRequestTask);
                                                        Helper.runOnWorkThread(configRequestTask, ttl * 1000);
                                                    }
                                                } else {
                                                    Helper.removeOnWorkThread(configRequestTask);
                                                    Helper.runOnWorkThread(configRequestTask, ttl * 1000);
                                                }
                                            }
                                        }
                                    } else {
                                        onFailed(null);
                                    }
                                } catch (Throwable ex) {
                                    onFailed(null);
                                }
                            }

                            @Override
                            public void onFailed(Exception ex) {

                                // 上报callback信息
                                if (ReportDispatcher.isEnabled()) {
                                    EventReporter.reportAbtestInitFail("ABTest request fail, exception:"+ex);
                                }

                                requesting = false;
                                // Failures do not count as attempts here; the retryCount check in
                                // the next run limits them.
                                retryDelaySeconds = retryDelaySeconds * 2;
                                Helper.runOnWorkThread(configRequestTask, retryDelaySeconds * 1000);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                handleResult((String)o);
                            }
                        });
                    } else {
                        LogHelper.logInfo("abtest gameAccountId为空，已经存在cp本地缓存配置，不请求");
                    }

                }
            };
        }
        // Posts the task at once on every call, even if a run is already queued; the requesting
        // flag and retryCount limit the duplicates.
        Helper.runOnWorkThread(configRequestTask);
    }

    /**
     * Returns the JSON object stored under placementId, or null if it is missing, the cache is
     * empty or any step throws. With no settings found, it logs a tracking event at most once a
     * day for each source label.
     */
    public JSONObject getAbTestConfig(Context context, String placementId) {
        // gameAccountId is set only by initAbtConfig with a non-empty id, so this returns null
        // until that call has been made.
        if (TextUtils.isEmpty(gameAccountId)) {
            LogHelper.error("请先使用gameAccountId调用initAbtConfigJson方法进行初始化");
            return null;
        }
        JSONObject result = null;
        try {
            // 上报 _NEW_ABT_E
            String sharedPreferenceKey = "";
            HashMap<String, String> params = new HashMap<>();
            params.put("__placement_id", placementId);
            String config = "";

            // forcp缓存优先
            config = SpHelper.getString(context, "abt_config_forcp");
            // A cached account config wins and is labelled "b" in the report.
            if (!TextUtils.isEmpty(config)) {
                params.put("__abt_config", "b");
                sharedPreferenceKey = "abt_e_time_b";
            } else {
                // 请求试验Id(gameAccountId 存在且有网)
                if (!TextUtils.isEmpty(gameAccountId)) {
                    // This call still returns the default config ("a"); once the request caches an
                    // account config, later calls take the "b" path.
                    if (Util.isNetworkAvailable(context)) {
                        requestAbTestConfig(context, gameAccountId, abtestFlag, abtestTimeout, abtestKey, abtestSecret, abtestRetryLimit, abtestHosts);
                    }
                }
                config = SpHelper.getString(context, "abt_config_default");
                params.put("__abt_config", "a");
                sharedPreferenceKey = "abt_e_time_a";
            }

            // With nothing cached, the label becomes "" and the report timestamp key
            // "abt_e_time_n".
            if (TextUtils.isEmpty(config)) {
                params.put("__abt_config", "");
                sharedPreferenceKey = "abt_e_time_n";
            } else {
                try {
                    String json = UpDecode.decodeTextForString(config, null);
                    JSONObject obj = new JSONObject(json);
                    // Handles both a full reply with a "data" wrapper and a bare object keyed by
                    // placement id; any decode or parse error leaves result null.
                    if (obj.has("data")) {
                        obj = obj.optJSONObject("data");
                    }
                    if (obj.has(placementId)) {
                        result = obj.optJSONObject(placementId);
                    }
                } catch (Throwable ex) {
                }
            }

            // 未取到配置时上报, 每天最多一次
            if (result == null) {
                try {
                    // Each label has its own timestamp key. A missing timestamp reads as 0, so the
                    // first miss is always reported; a second miss 23 hours later is not.
                    if(SpHelper.millsOverOneDay(context, sharedPreferenceKey)){
                        SpHelper.putLong(context, sharedPreferenceKey, System.currentTimeMillis());
                        TrackingHelper.build().setKey("_NEW_ABT_E").addParams(params).log(false);
                    }
                } catch (Throwable ex) {
                }
            }
        } catch (Throwable ex) {
            return null;
        }

        return result;
    }

    /**
     * <p>初始化abtest配置
     * @param context 上下文对象
     * @param gameAccountId 用于获取试验id
     * @param abtestFlag abtest标识
     * @param abtestTimeout 超时时长
     * @param abtestKey 请求 Key
     * @param abtestSecret 密钥
     * @param abtestRetryLimit 重试次数
     * @param abtestHosts 试验配置请求域名
     */
    public void initAbtConfig(Context context,
                              String gameAccountId,
                              boolean abtestFlag,
                              int abtestTimeout,
                              String abtestKey,
                              String abtestSecret,
                              int abtestRetryLimit,
                              String[] abtestHosts) {

        // gameAccountId 非空时缓存参数
        if (!TextUtils.isEmpty(gameAccountId)) {
            AbTestManager.gameAccountId = gameAccountId;
            AbTestManager.abtestFlag = abtestFlag;
            AbTestManager.abtestTimeout = abtestTimeout;
            AbTestManager.abtestKey = abtestKey;
            AbTestManager.abtestSecret = abtestSecret;
            AbTestManager.abtestRetryLimit = abtestRetryLimit;
            AbTestManager.abtestHosts = abtestHosts;
        }

        requestAbTestConfig(context, gameAccountId, abtestFlag, abtestTimeout, abtestKey, abtestSecret, abtestRetryLimit, abtestHosts);
    }

}
