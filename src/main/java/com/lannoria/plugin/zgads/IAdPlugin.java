/*
 * Contract for an ad plugin: the append methods add the plugin's own entries to the init, request,
 * report and per-ad-type parameter maps, and the Activity methods init, check, display and remove
 * ads, each reporting status codes through IAdPluginCallBack.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.app.Application;

import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 广告插件接口
 */
public interface IAdPlugin {

    void appendInitParam(Map<String, Object> params);

    void appendReportParam(Map<String, Object> params);

    void appendReqParam(Map<String, Object> params);

    void appendSubPluginParam(int adType, Map<String, Object> params);

    void checkAdState(Activity activity, int adType, JSONObject jsonObject, IAdPluginCallBack callback);

    void displayAd(Activity activity, int adType, JSONObject jsonObject, IAdPluginCallBack callback);

    Vector<Integer> getAdsCache();

    /**
     * The ad types this plugin can serve.
     */
    int[] getSupportAdType();

    void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack callback);

    void initApp(Application application);

    void removeAd(Activity activity, int adType, JSONObject jsonObject, IAdPluginCallBack callback);
}
