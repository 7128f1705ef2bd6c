/*
 * Stand-in for the separately integrated statistics SDK com.hola.sdk.HolaAnalysis, not the real
 * SDK. The ad SDK routes its analytics here when this class is present; the stand-in hands every
 * call on to the built-in analytics core (AnalysisCore), so the same pipeline does the work either
 * way.
 */
package com.hola.sdk;

import android.content.Context;

import com.up.ads.tool.analysis.AnalysisCore;
import com.up.channel.ReportConfig;

import java.util.List;
import java.util.Map;

public final class HolaAnalysis {
    private HolaAnalysis() {
    }

    public static void init(Context context, String appId, String channelId) {
        AnalysisCore.init(context, appId, channelId, ReportConfig.useNewHost);
    }

    public static String getOpenId(Context context) {
        return AnalysisCore.getOpenId(context);
    }

    public static void disableAccessPrivacyInformation() {
        AnalysisCore.disableAccessPrivacyInformation();
    }

    public static void setCustomerId(String customerId) {
        AnalysisCore.setCustomerId(customerId);
    }

    public static void log(String key, String value) {
        AnalysisCore.log(key, value);
    }

    public static void log(String key, List<Map<String, String>> list) {
        AnalysisCore.logList(key, list);
    }

    public static void log(String key, Map<String, String> map) {
        AnalysisCore.logMap(key, map);
    }

    public static void log(String key) {
        AnalysisCore.log(key);
    }

    public static void enalbeDebugMode(boolean enable) {
        AnalysisCore.enableDebugMode(enable);
    }

    public static String getCustomerId() {
        return AnalysisCore.getCustomerId();
    }

    public static String getProductId() {
        return AnalysisCore.getProductId();
    }

    public static String getUserId() {
        return AnalysisCore.getUserId();
    }

    public static String getAid(Context context) {
        return AnalysisCore.getAid(context);
    }

    public static void count(String key) {
        AnalysisCore.count(key);
    }

    public static String getDid(Context context) {
        return AnalysisCore.getDid(context);
    }
}
