package com.lannoria.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.zgads.AdsDispatcher;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.net.HttpParamUtils;
import com.melrevo.net.NetworkManager;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The common parameters, headers and URLs of the requests to the game server.
 */
@Keep
public class RequestUtils {

    /**
     * The context the requests run in: the SDK's, else the config's, else the network layer's.
     */
    static Context getContext() {
        Context context = ZGSDK.getInstance().getContext();
        if (context == null) {
            context = ZGBaseConfigHelper.getInstance().getContext();
        }
        if (context == null) {
            context = NetworkManager.getInstance().getContext();
        }
        return context;
    }

    public static String getHostUrl(String path) {
        return buildUrl(ZGBaseConfigHelper.getInstance().getBaseInfo().getHost(), path);
    }

    static String getReportUrl(String path) {
        String host = ZGBaseConfigHelper.getInstance().getBaseInfo().getReportHost();
        return buildUrl(TextUtils.isEmpty(host) ? ZGBaseConfigHelper.getInstance().getBaseInfo().getHost() : host, path);
    }

    static String getUploadUrl(String path) {
        String host = ZGBaseConfigHelper.getInstance().getBaseInfo().getUploadHost();
        return buildUrl(TextUtils.isEmpty(host) ? ZGBaseConfigHelper.getInstance().getBaseInfo().getHost() : host, path);
    }

    private static String buildUrl(String host, String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        return String.format("http://%s/%s", host == null ? "" : host, path == null ? "" : path);
    }

    /**
     * A fresh map of the URL parameters every request carries, the logged-in user included.
     */
    public static Map<String, Object> getUrlParam() {
        return getUrlParam(1);
    }

    /**
     * The same parameters for every kind of request (WebAccountApi passes 0 for its code
     * requests); the logged-in user goes along when there is one, so the server knows whose
     * phone a code binds.
     */
    public static Map<String, Object> getUrlParam(int kind) {
        Map<String, Object> map = new HashMap<>();
        ZGSDKBaseInfo baseInfo = ZGBaseConfigHelper.getInstance().getBaseInfo();
        putIfSet(map, "appId", ZGBaseConfigHelper.getInstance().getJSONBaseInfo().optString("app_id"));
        map.put("sdkVersion", baseInfo.getSdkVersion());
        putIfSet(map, "sdkDefault", baseInfo.getSdkDefault());
        HashMap<String, Object> ext = ZGSDKForLannoRia.getAppExtInfo();
        putIfSet(map, "gameId", ext.get("gameId"));
        putIfSet(map, "gameVersion", ext.get("gameVersion"));
        putIfSet(map, "channel", ext.get("channel"));
        Context context = getContext();
        if (context != null) {
            map.put("packageName", context.getPackageName());
        }
        ZGUserInfo userInfo = ZGSDK.getInstance().getUserInfo();
        if (userInfo != null) {
            putIfSet(map, "userId", userInfo.getUserId());
        }
        return map;
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
            map.put(key, value);
        }
    }

    public static Map<String, Object> getHeadersParam() {
        return HttpParamUtils.getHeadersParam();
    }

    /**
     * Adds the common body parameters and the sign to map itself and returns it.
     */
    public static Map<String, Object> getBodyParam(Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        appendBaseParams(map);
        HttpParamUtils.appendAllSign(map);
        return map;
    }

    /**
     * The device and the network layer's public parameters; keys the caller set stay.
     */
    public static void appendBaseParams(Map<String, Object> map) {
        Map<String, Object> base = new HashMap<>();
        Map<String, Object> publicParam = NetworkManager.getInstance().getPublicParam();
        if (publicParam != null) {
            base.putAll(publicParam);
        }
        Context context = getContext();
        if (context != null) {
            putIfSet(base, "imei", AndroidUtils.getImei(context));
            putIfSet(base, "carrier", AndroidUtils.getCarrier(context));
        }
        base.remove("zgSign");
        for (Map.Entry<String, Object> entry : base.entrySet()) {
            if (!map.containsKey(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Each pay plugin of the config adds its own query parameters.
     */
    public static void append3rdPaySDK(Map<String, Object> map) {
        ZGSDKConfig config = ZGBaseConfigHelper.getInstance().getSDKConfig();
        if (config == null || config.getPayTypeAlias() == null) {
            return;
        }
        SparseArray<String> alias = config.getPayTypeAlias();
        Set<String> done = new HashSet<>();
        for (int i = 0; i < alias.size(); i++) {
            String name = alias.valueAt(i);
            if (!TextUtils.isEmpty(name) && done.add(name)) {
                new ThirdSdkDispatcher(name).invoke("appendQueryParameter", new Class[]{Map.class}, new Object[]{map});
            }
        }
    }

    /**
     * Each ads plugin of the config adds its own request parameters.
     */
    public static void append3rdAdSDK(Map<String, Object> map) {
        ZGSDKConfig config = ZGBaseConfigHelper.getInstance().getSDKConfig();
        if (config == null || config.getAdsIdAlias() == null) {
            return;
        }
        SparseArray<String> alias = config.getAdsIdAlias();
        Set<String> done = new HashSet<>();
        for (int i = 0; i < alias.size(); i++) {
            String name = alias.valueAt(i);
            if (!TextUtils.isEmpty(name) && done.add(name)) {
                new AdsDispatcher(name).appendReqParam(map);
            }
        }
    }

    public static void appendGSMCellLocationInfo(Map<String, Object> map) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Map<String, Object> info = AndroidUtils.getGSMCellLocationInfo(context);
        if (info != null) {
            map.putAll(info);
        }
    }

    /**
     * url with the common URL parameters added.
     */
    public static String append(String url) {
        return appendQuery(url, getUrlParam());
    }

    /**
     * A path (no scheme) goes to the game host; params are added to its query.
     */
    public static String append(String uri, Map<String, Object> params) {
        return appendQuery(getHostUrl(uri), params);
    }

    /**
     * The web pay page: extras, the order (item name, description, money and its extras) and the
     * common parameters in the query.
     */
    public static String appendPayInfoToUrl(String url, Map<String, Object> extras, ZGPayInfo payInfo) {
        Map<String, Object> params = getUrlParam();
        if (payInfo != null) {
            putIfSet(params, "itemName", payInfo.getGoodsname());
            putIfSet(params, "itemDesc", payInfo.getGoodsdesc());
            putIfSet(params, "money", payInfo.getPrice());
            putIfSet(params, "orderId", payInfo.getOrderId());
            params.putAll(payInfo.getExtra());
        }
        if (extras != null) {
            params.putAll(extras);
        }
        return appendQuery(url, getBodyParam(params));
    }

    private static String appendQuery(String url, Map<String, Object> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        String query = CommonUtils.mergeMap2UrlParam(params);
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        if (query.startsWith("?")) {
            query = query.substring(1);
        }
        if (!url.contains("?")) {
            return url + "?" + query;
        }
        return url.endsWith("?") || url.endsWith("&") ? url + query : url + "&" + query;
    }
}
