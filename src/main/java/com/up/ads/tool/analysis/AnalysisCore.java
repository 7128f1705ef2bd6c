package com.up.ads.tool.analysis;

import android.content.Context;

import com.up.ads.analysis.f.http.EndpointConfig;
import com.up.ads.analysis.prefs.KeyValueStore;
import com.up.ads.analysis.sdk.api.AnalysisApi;
import com.up.ads.analysis.sdk.api.DebugSettings;

import java.util.List;
import java.util.Map;

/**
 * The ad SDK's face of the built-in analytics core (AnalysisApi); it has the same members as
 * AnalysisHelper has over the outer statistics SDK.
 */
public class AnalysisCore {
    private static final String KEY_CUSTOMER_ID = "customer_id";

    /** Once off, the getters give no device ids. */
    private static volatile boolean sPrivacyInfoAllowed = true;
    private static volatile String sCustomerId;

    public static void init(Context context, String productId, String channelId, boolean useNewHost) {
        EndpointConfig.useNewHost = useNewHost;
        AnalysisApi.initialize(context, productId, channelId, DebugSettings.enabled);
    }

    public static void logList(String key, List<Map<String, String>> list) {
        AnalysisApi.logEvent(key, list);
    }

    public static void log(String key, String value) {
        AnalysisApi.logEvent(key, value);
    }

    public static void logMap(String key, Map<String, String> map) {
        AnalysisApi.logEvent(key, map);
    }

    public static void log(String key) {
        AnalysisApi.logEvent(key);
    }

    /** Counts the key once (a session event with the value 1). */
    public static void count(String key) {
        AnalysisApi.logEventWithSession(key);
    }

    public static void enableDebugMode(boolean enable) {
        AnalysisApi.setDebugMode(enable);
    }

    /** The analytics device id. */
    public static String getDid(Context context) {
        return AnalysisApi.getDeviceUuid(context);
    }

    /** The Android id. */
    public static String getAid(Context context) {
        return sPrivacyInfoAllowed ? AnalysisApi.getPrimaryId(context) : "";
    }

    /** An id derived from the Android id that does not give it away. */
    public static String getOpenId(Context context) {
        return sPrivacyInfoAllowed ? AnalysisApi.getSecondaryId(context) : "";
    }

    public static void disableAccessPrivacyInformation() {
        sPrivacyInfoAllowed = false;
    }

    /** The app's own id of its user; kept across starts. */
    public static void setCustomerId(String customerId) {
        sCustomerId = customerId;
        KeyValueStore.putString(KEY_CUSTOMER_ID, customerId);
    }

    public static String getCustomerId() {
        String id = sCustomerId;
        if (id == null) {
            id = KeyValueStore.getString(KEY_CUSTOMER_ID);
        }
        return id == null ? "" : id;
    }

    /** The user id the analytics server gave this device. */
    public static String getUserId() {
        return AnalysisApi.getSdkId();
    }

    public static String getProductId() {
        String appKey = AnalysisApi.getAppKey();
        return appKey == null ? "" : appKey;
    }
}
