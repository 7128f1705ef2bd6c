/*
 * Static facade over the HolaAnalysis statistics class that covers initialisation, privacy and
 * debug switches, user and device identifiers, and event logging. Almost every method passes its
 * arguments straight to the HolaAnalysis method of the same purpose and keeps no state of its own.
 * The one exception is getProductId, which checks at runtime whether the ChannelS
 * channel-statistics class is present and reads the product id from there when it is.
 */
package com.up.ads.tool.analysis;

import android.content.Context;

import com.hola.sdk.HolaAnalysis;
import com.statistics.channel.ChannelS;
import com.up.ads.tool.Helper;

import java.util.List;
import java.util.Map;

/**
 * 统计帮助类
 * @see com.statistics.channel
 */
public class AnalysisHelper {

    public static String getOpenId(Context context) {
        return HolaAnalysis.getOpenId(context);
    }

    public static void disableAccessPrivacyInformation() {
        HolaAnalysis.disableAccessPrivacyInformation();
    }

    public static void init(Context context, String appId, String channelId){
        HolaAnalysis.init(context, appId, channelId);
    }

    public static void setCustomerId(String customerId) {
        HolaAnalysis.setCustomerId(customerId);
    }

    public static void log(final String key, final String value) {
        HolaAnalysis.log(key, value);
    }

    public static void logList(final String key, final List<Map<String, String>> list) {
        // logList and logMap both call an overloaded HolaAnalysis.log, and the argument type picks
        // the overload, so the two wrappers differ only in what they accept.
        HolaAnalysis.log(key, list);
    }

    public static void logMap(String key, Map<String, String> map) {
        HolaAnalysis.log(key, map);
    }

    public static void enableDebugMode(boolean enable) {
        HolaAnalysis.enalbeDebugMode(enable);
    }

    public static String getCustomerId() {
        return HolaAnalysis.getCustomerId();
    }

    /**
     * 有渠道统计库时从 ChannelS 取，否则从 HolaAnalysis 取
     */
    public static String getProductId(Context c) {
        // The class is looked up by name before ChannelS is touched, so ChannelS.getInstance is
        // reached only when that class can be found at runtime.
        if (!Helper.hasClass("com.statistics.channel.ChannelS")) {
            return HolaAnalysis.getProductId();
        }

        return ChannelS.getInstance().getProductId(c);
    }

    public static void logEvent(String event) {
        HolaAnalysis.log(event);
    }

    public static String getUserId() {
        return HolaAnalysis.getUserId();
    }

    public static String getAid(Context context) {
        return HolaAnalysis.getAid(context);
    }

    public static void count(String countEvent) {
        HolaAnalysis.count(countEvent);
    }

    public static String getDid(Context context) {
        return HolaAnalysis.getDid(context);
    }

}
