/*
 * Builds event records as key/value maps, writes them to local analytics storage through
 * UpAnalysis, and can upload them to a report endpoint with retries. Two shared static maps hold
 * common parameters. The instance initializer refreshes CONFIG_MAP (package, user ids, advertising
 * id) and copies it into every new instance. EXTRA_CONFIG_MAP (app version, orientation, the
 * __android_id and __device_id entries, and locale and hardware details only after privacy
 * acceptance) is added only by withExtraConfigMap. Callers build an instance, add parameters, set
 * a key and call log, or call error to store an exception record locally. Uploads run on the HTTP
 * thread pool, and failed uploads are rescheduled on a work thread with a growing delay, at most
 * three times per instance.
 */
package com.up.ads.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sm.up.decode.UpDecode;
import com.up.ads.UpBaseSdk;
import com.up.ads.tool.http.HttpClient;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.ReportConfig;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHelper {

    /**
     * Shared by all instances and threads; ConcurrentHashMap rejects null values, and the add
     * methods drop nulls before they reach it.
     */
    public static final Map<String, String> CONFIG_MAP = new ConcurrentHashMap<>();
    public static final Map<String, String> EXTRA_CONFIG_MAP = new ConcurrentHashMap<>();

    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_MILLS = 3000;

    /**
     * Per-instance record contents, kept concurrent because the upload and retry runnables use it
     * from background threads while the caller may still be adding parameters.
     */
    private Map<String, String> data = new ConcurrentHashMap<>();

    private String key;

    /**
     * Counts retries over the whole instance rather than per attempt, and is never reset after a
     * success.
     */
    private int retryCount;

    {
        // Runs before the private constructor body, so every built instance starts from a freshly
        // refreshed copy of CONFIG_MAP.
        initConfigMap();
        addParams(CONFIG_MAP);
    }

    private TrackingHelper() {

    }

    public static void addToConfigMap(String key, String value) {
        try {
            // Empty keys and null values are dropped silently, so a null getter result leaves any
            // earlier value in place; an empty-string value is still stored.
            if (TextUtils.isEmpty(key) || value == null)
                return;
            CONFIG_MAP.put(key, value);
        } catch (Throwable ignore) {

        }
    }

    public static void addToExtraConfigMap(String key, String value) {
        try {
            if (TextUtils.isEmpty(key) || value == null)
                return;
            EXTRA_CONFIG_MAP.put(key, value);
        } catch (Throwable ignore) {

        }
    }

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    /**
     * Logs a warning and then writes the record locally under the current key; it never uploads.
     */
    private void errorLog(String error) {
        LogHelper.warn("TrackingHelper error: " + error);
        Context applicationContext = UpBaseSdk.getContext();
        if (applicationContext != null) {
            try {
                UpAnalysis.log(applicationContext, key, data);
            } catch (Throwable ignore) {

            }
        }
    }

    public static void initConfigMap() {
        try {
            Context applicationContext = UpBaseSdk.getContext();

            // All four calls share one try block, so a throwing getter aborts the rest of the
            // sequence while entries already added stay.
            addToConfigMap("__pkg", DeviceInfoHelper.getPackageName(applicationContext));
            addToConfigMap("__sta_token", UpAnalysis.getUserId(applicationContext));
            addToConfigMap("__open_id", UpAnalysis.getOpenId(applicationContext));

            addToConfigMap("__gaid", DeviceInfoHelper.getGaid(applicationContext));
        } catch (Throwable ignore) {

        }
    }

    public static void initExtraConfigMap() {
        try {
            Context applicationContext = UpBaseSdk.getContext();

            addToExtraConfigMap("__os", "android");

            addToExtraConfigMap("__ver_code", "" + DeviceInfoHelper.getVersionCode(applicationContext));
            addToExtraConfigMap("__ver_name", DeviceInfoHelper.getVersionName(applicationContext));

            addToExtraConfigMap("__orientation", DeviceInfoHelper.getOrientation(applicationContext));

            // Locale, hardware, screen and the Facebook flag are added only after privacy
            // acceptance; removePrivacyInfoConfigDefined removes these same seven keys.
            boolean privacyInfoAccepted = AccessPrivacyInfoManager.isPrivacyInfoAccepted(applicationContext);
            if (privacyInfoAccepted) {
                addToExtraConfigMap("__language", DeviceInfoHelper.getLocale(applicationContext));

                addToExtraConfigMap("__model", DeviceInfoHelper.getBuildModel());
                addToExtraConfigMap("__brand", DeviceInfoHelper.getBuildBrand());
                addToExtraConfigMap("__system_version", DeviceInfoHelper.getBuildVersion());

                addToExtraConfigMap("__w", DeviceInfoHelper.getDmWidth(applicationContext));
                addToExtraConfigMap("__h", DeviceInfoHelper.getDmHeight(applicationContext));

                boolean fb = DeviceInfoHelper.hasFB(applicationContext);
                String installFb = !fb ? "0" : "1";
                addToExtraConfigMap("__install_fb", installFb);
            }

            // These two entries are added regardless of privacy acceptance.
            addToExtraConfigMap("__android_id", DeviceInfoHelper.getAId(applicationContext));
            addToExtraConfigMap("__device_id", DeviceInfoHelper.getDId(applicationContext));
        } catch (Throwable ignore) {

        }

    }

    /**
     * Encodes the query-string form of the record with UpDecode and posts it to the report URL,
     * which carries __pkg and __sdk_ver from CONFIG_MAP as plain query parameters. Any failure
     * yields an empty response, which logToServer treats as a failed upload.
     */
    private String log(Map<String, String> data) {
        String response = "";
        try {
            String logStr = new UrlQuery().addParams(data).toString();
            logStr = UpDecode.encodeTextForString(logStr, null);
            String logUrl = ReportConfig.getReportUrl() + "?__pkg=" + CONFIG_MAP.get("__pkg") + "&__sdk_ver" + "=" + CONFIG_MAP.get("__sdk_ver");
            response = HttpClient.post(logUrl, logStr, null);
        } catch (Throwable ignore) {

        }
        return response;
    }

    private void logToServer(final String act) {
        Helper.runInHttpThreadPool(new Runnable() {
            @Override
            public void run() {

                Context applicationContext = UpBaseSdk.getContext();
                // An offline attempt still uses up one retry without sending anything.
                if (!Util.isNetworkAvailable(applicationContext)) {
                    retryLogToServer(act);
                } else {
                    // Keys containing "_LOAD" or "_EXCEPTION" are skipped silently with no retry,
                    // so such records only reach local storage.
                    if (act != null
                            && !act.contains("_LOAD")
                            && !act.contains("_EXCEPTION")) {
                        data.put("__act", act);
                        String log = log(data);

                        if (!TextUtils.isEmpty(log)) {
                            try {
                                JSONObject jsonObject = new JSONObject(log);
                                // Success requires a JSON reply with status 200; a missing status,
                                // any other value, unparsable text or an empty reply all trigger a
                                // retry.
                                boolean isLog = jsonObject.has("status") && jsonObject.optInt("status") == 200;
                                if (!isLog) {
                                    retryLogToServer(act);
                                }
                            } catch (JSONException ignore) {
                                retryLogToServer(act);
                            }
                        } else {
                            retryLogToServer(act);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the advertising id from both the shared map and the persisted "key_gaid" preference;
     * later instances omit __gaid until initConfigMap stores a non-null value again.
     */
    public static void removeGaidDefined() {
        try {
            Context applicationContext = UpBaseSdk.getContext();

            CONFIG_MAP.remove("__gaid");
            SpHelper.remove(applicationContext, "key_gaid");
        } catch (Throwable ignore) {

        }
    }

    public static void removePrivacyInfoConfigDefined() {
        try {
            EXTRA_CONFIG_MAP.remove("__language");

            EXTRA_CONFIG_MAP.remove("__model");
            EXTRA_CONFIG_MAP.remove("__brand");
            EXTRA_CONFIG_MAP.remove("__system_version");

            EXTRA_CONFIG_MAP.remove("__w");
            EXTRA_CONFIG_MAP.remove("__h");

            EXTRA_CONFIG_MAP.remove("__install_fb");
        } catch (Throwable ignore) {

        }
    }

    private void retryLogToServer(final String act) {
        // The delay grows linearly: 3000 ms before the first retry, 6000 ms before the second and
        // 9000 ms before the third. The fourth failure raises the count to 4, and nothing more is
        // scheduled.
        retryCount++;
        if (retryCount > MAX_RETRY_COUNT) {
            return;
        }
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                logToServer(act);
            }
        }, retryCount * RETRY_MILLS);
    }

    /**
     * Copies only entries with a non-empty key and a non-null value; a later call overwrites an
     * earlier value for the same key.
     */
    public TrackingHelper addParams(HashMap<String, String> params) {
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    String value = params.get(key);
                    if (value != null) {
                        data.put(key, value);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Applies the same filtering as the HashMap overload to any Map, including the shared config
     * maps.
     */
    public TrackingHelper addParams(Map<String, String> params) {
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                if (!TextUtils.isEmpty(key)) {
                    String value = params.get(key);
                    if (value != null) {
                        data.put(key, value);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Replaces any key set earlier with _NEW_EXCEPTION and stores the message as __error_msg when
     * it is not null.
     */
    public void error(String e) {
        key = "_NEW_EXCEPTION";
        if (e != null) {
            data.put("__error_msg", e);
        }
        errorLog(e);
    }

    public void log() {
        log(UpBaseSdk.isOpenReporting());
    }

    /**
     * Does nothing without a key or a context. The local write happens first, so the record is
     * stored even if the later upload fails.
     */
    public void log(boolean upload) {
        if (!TextUtils.isEmpty(key)) {
            Context applicationContext = UpBaseSdk.getContext();
            if (applicationContext != null) {
                try {
                    UpAnalysis.log(applicationContext, key, data);//write to local first
                    if (upload) {
                        // Returns at once because the upload runs on the HTTP thread pool.
                        logToServer(key);//then to server
                    }
                } catch (Throwable throwable) {
                    Log.i(LogHelper.tag, "Analysis log exception:" + throwable);
                }
            }
        }
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * Refreshes EXTRA_CONFIG_MAP before copying it, so privacy acceptance is checked again on each
     * call; keys already copied into this instance stay in data even if later removed from the
     * shared map.
     */
    public TrackingHelper withExtraConfigMap() {
        initExtraConfigMap();
        addParams(EXTRA_CONFIG_MAP);
        return this;
    }
}
