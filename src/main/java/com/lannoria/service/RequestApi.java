/*
 * Builds each server request from a path constant, a parameter map and a listener, then queues it
 * on the shared NetworkManager, starting that manager on first use with the context from
 * RequestUtils. Most calls go through post as JSON requests whose answer the Answer listener turns
 * into a model with Gson, closing any progress dialog first; updateUserInfo and updateUserIcon
 * build their own string and upload requests. Pay calls share the parameter set from payParams,
 * and ad and report calls add SDK fields through RequestUtils before sending. getDomainUpdateList
 * writes new hosts into the shared ZGSDKBaseInfo.
 */
package com.lannoria.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.lannoria.common.view.ZGProgressDialog;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.model.init.ZGSDKSwitchInfo;
import com.lannoria.platform.model.pay.SDKPayInfo;
import com.lannoria.platform.model.pay.SDKPayType;
import com.lannoria.platform.model.pay.SMSPayInfo;
import com.lannoria.platform.model.pay.SMSPayType;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetworkManager;
import com.melrevo.report.Reporter;
import com.melrevo.utils.AndroidUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests to the game server. Every call is asynchronous and answers through its
 * callback on the main thread; an answer counts when its "ret" is 1.
 */
@Keep
public class RequestApi {

    private static final String TAG = "RequestApi";

    /**
     * Paths are joined to a host by RequestUtils: most through getHostUrl, ADS_REPORT, GAME_REPORT
     * and MOBILE_COLLECT through getReportUrl, UPDATE_USER_ICON through getUploadUrl;
     * loginThirdSdk may replace LOGIN_THIRD_SDK with a path of the caller's.
     */
    static final String GET_PAY_TYPE = "v3/pay/common/getPayType";
    static final String GET_PAY_INFO = "v3/pay/common/getPayInfo";
    static final String GET_SMS_PAY_INFO = "v3/pay/common/getSmsPayInfo";
    static final String NOTIFY_PAY_RESULT = "v3/pay/common/notifyPayResult";
    static final String GET_PAY_RESULT = "v3/pay/common/getPayResult";
    static final String CLIENT_PAY_REPORT = "v3/pay/common/clientPayReport";
    static final String UPDATE_USER_INFO = "v3/user/updateUserInfo";
    static final String UPDATE_USER_ICON = "v3/user/uploadIcon";
    static final String INIT_THIRD_SDK = "v3/third/sdk/init";
    static final String LOGIN_THIRD_SDK = "v3/third/sdk/login";
    static final String SDK_SWITCH = "v3/sdk/switch";
    static final String DOMAIN_LIST = "v3/sdk/domainList";
    static final String ADS_INIT = "v3/ads/init";
    static final String ADS_INFO = "v3/ads/getAdsInfo";
    static final String ADS_INFO_OLD = "v3/ads/getAdsInfoOld";
    static final String ADS_READY = "v3/ads/getAdsReady";
    static final String ADS_REPORT = "v3/ads/report";
    static final String GAME_REPORT = "v3/report/gameReport";
    static final String MOBILE_COLLECT = "v3/report/mobileCollect";

    // ---------------------------------------------------------------- transport

    private void post(String url, Map<String, Object> body, INetworkListener listener) {
        // Headers and URL parameters are taken from RequestUtils at call time, and the body map
        // goes through RequestUtils.getBodyParam before it is set.
        HttpParamBuilder builder = new HttpParamBuilder();
        builder.setUri(url)
                .setMethodType(MethodType.POST)
                .setHttpType(true)
                .setEncrypt(0)
                .setHeaders(RequestUtils.getHeadersParam())
                .setUrlParams(RequestUtils.getUrlParam())
                .setBodyParams(RequestUtils.getBodyParam(body))
                .setListener(listener);
        // When the network layer cannot be started the request is not queued; the listener has
        // then already had onError, so an Answer closes its dialog and its callback hears the
        // failure.
        if (ensureNetwork(listener)) {
            NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
        }
    }

    /**
     * Starts NetworkManager lazily on the first request. Without a context from RequestUtils it
     * gives up: the listener, if any, gets onError("network not init") and false is returned, so
     * nothing is sent. Once started, later calls just return true.
     */
    private static boolean ensureNetwork(INetworkListener listener) {
        if (!NetworkManager.getInstance().isHadInitNetwork()) {
            Context context = RequestUtils.getContext();
            if (context == null) {
                if (listener != null) {
                    listener.onError("network not init");
                }
                return false;
            }
            NetworkManager.getInstance().init(context);
        }
        return true;
    }

    /**
     * Hands the answer on: data is the answer parsed into cls (null when cls is null).
     */
    private INetworkListener listener(final Class<?> cls, final IRequestCallback callback, final Dialog dialog) {
        // A fixed model class: the same cls is used whatever the answer holds, and null means the
        // callback gets only the raw JSON.
        return new Answer(callback, dialog) {
            @Override
            Class<?> type(JSONObject response) {
                return cls;
            }
        };
    }

    /**
     * Hands the answer on: data is the answer parsed into the model that type picks for it (null
     * when type gives none).
     */
    private abstract static class Answer implements INetworkListener {
        private final IRequestCallback callback;
        private final Dialog dialog;

        Answer(IRequestCallback callback, Dialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        /**
         * Picks the Gson target per answer, which lets getPayType choose a model from the answer's
         * own payType.
         */
        abstract Class<?> type(JSONObject response);

        @Override
        public void onFinished(JSONObject response) {
            // Closed first, even when nobody waits for the answer.
            dismiss(dialog);
            if (callback == null) {
                return;
            }
            Object data = null;
            // A parse failure, or an exception from type, reaches the callback as onError with the
            // exception's message, and onFinished is then not called.
            try {
                Class<?> cls = type(response);
                if (cls != null) {
                    data = new Gson().fromJson(response.toString(), cls);
                }
            } catch (Exception e) {
                callback.onError("answer not readable: " + e.getMessage());
                return;
            }
            // data is null when type gives null; the whole response goes along either way.
            callback.onFinished(data, response);
        }

        @Override
        public void onError(String msg) {
            // Failures are logged under TAG even with no callback, which is the only trace the
            // calls without one leave.
            dismiss(dialog);
            ZGLog.e(TAG, "request failed: " + msg);
            if (callback != null) {
                callback.onError(msg);
            }
        }
    }

    private static Dialog showProgress(Context context, ZGProgressDialog.TextStyle style) {
        // No dialog without an Activity or a TextStyle; the request then runs without one, and
        // dismiss accepts the null.
        if (!(context instanceof Activity) || style == null) {
            return null;
        }
        // When showing fails the request still goes ahead, only without a dialog.
        try {
            ZGProgressDialog dialog = new ZGProgressDialog(context, style);
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            ZGLog.e(TAG, "no progress dialog: " + e);
            return null;
        }
    }

    private static Dialog showProgress(Context context, String text) {
        if (!(context instanceof Activity)) {
            return null;
        }
        try {
            // Indeterminate and not cancelable, so it stays until the answer closes it.
            return ProgressDialog.show(context, null, text, true, false);
        } catch (RuntimeException e) {
            ZGLog.e(TAG, "no progress dialog: " + e);
            return null;
        }
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null) {
            try {
                // A dismiss failure is swallowed so the answer still reaches the callback after
                // it.
                dialog.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private static Map<String, Object> payParams(ZGPayInfo payInfo) {
        // Order matters: the extra map goes in first so the named order fields override any same
        // keys in it. Example: extra {money: "1"} with price 6 gives money 6; with an empty price
        // the extra's "1" stays. The plugin and cell-location fields are added last, also when
        // payInfo is null.
        Map<String, Object> map = new HashMap<>();
        if (payInfo != null) {
            map.putAll(payInfo.getExtra());
            putIfSet(map, "itemName", payInfo.getGoodsname());
            putIfSet(map, "itemDesc", payInfo.getGoodsdesc());
            putIfSet(map, "money", payInfo.getPrice());
            putIfSet(map, "orderId", payInfo.getOrderId());
            putIfSet(map, "paySign", payInfo.getPaySign());
        }
        RequestUtils.append3rdPaySDK(map);
        RequestUtils.appendGSMCellLocationInfo(map);
        return map;
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        // Skips null and any value whose string form is empty; 0 or false are kept, since "0" and
        // "false" are not empty.
        if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
            map.put(key, value);
        }
    }

    private static Map<String, Object> toMap(JSONObject json, Map<String, Object> into) {
        if (json != null) {
            // Copies top-level keys only; nested objects and arrays go in as org.json values, and
            // a null json leaves into unchanged.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.put(key, json.opt(key));
            }
        }
        return into;
    }

    private static String userId() {
        // null when getUserInfo gives no user, so putIfSet then leaves userId out of the request.
        ZGUserInfo userInfo = ZGSDK.getInstance().getUserInfo();
        return userInfo == null ? null : userInfo.getUserId();
    }

    // ---------------------------------------------------------------- pay

    /**
     * The pay type for the order. A type served by a pay plugin of the config comes as
     * SDKPayType, any other (carrier SMS) as SMSPayType.
     */
    public void getPayType(ZGPayInfo payInfo, final IRequestCallback callback, Context context,
                           ZGProgressDialog.TextStyle textStyle) {
        // The dialog is shown before the request is queued and is closed by Answer on either
        // outcome.
        final Dialog dialog = showProgress(context, textStyle);
        post(RequestUtils.getHostUrl(GET_PAY_TYPE), payParams(payInfo), new Answer(callback, dialog) {
            @Override
            Class<?> type(JSONObject response) {
                // Example: the answer has payType 5 and the SDK config's alias table has a
                // non-empty name for 5, so it is parsed as SDKPayType; no entry, an empty name or
                // no config gives SMSPayType. optInt gives 0 when payType is missing.
                return isSdkPayType(response.optInt("payType")) ? SDKPayType.class : SMSPayType.class;
            }
        });
    }

    private static boolean isSdkPayType(int payType) {
        ZGSDKConfig config = ZGBaseConfigHelper.getInstance().getSDKConfig();
        if (config == null) {
            return false;
        }
        SparseArray<String> alias = config.getPayTypeAlias();
        return alias != null && !TextUtils.isEmpty(alias.get(payType));
    }

    public void getPayInfo(ZGPayInfo payInfo, int payType, IRequestCallback callback, Context context,
                           ZGProgressDialog.TextStyle textStyle) {
        Map<String, Object> map = payParams(payInfo);
        // Put after payParams, so it overrides a payType key from the order's extra map.
        map.put("payType", payType);
        post(RequestUtils.getHostUrl(GET_PAY_INFO), map,
                listener(SDKPayInfo.class, callback, showProgress(context, textStyle)));
    }

    public void getSMSPayInfo(ZGPayInfo payInfo, int payType, IRequestCallback callback, Context context,
                              String loadingText) {
        Map<String, Object> map = payParams(payInfo);
        map.put("payType", payType);
        // loadingText shows a plain ProgressDialog, unlike the styled one of getPayInfo.
        post(RequestUtils.getHostUrl(GET_SMS_PAY_INFO), map,
                listener(SMSPayInfo.class, callback, showProgress(context, loadingText)));
    }

    /**
     * Tells the server how a payment went (code: a ZGErrorCode's code); nobody waits for it.
     */
    public void notifyPayResult(ZGPayInfo payInfo, int payType, String paymentId, int code, String data) {
        Map<String, Object> map = payParams(payInfo);
        map.put("payType", payType);
        putIfSet(map, "paymentId", paymentId);
        map.put("code", code);
        putIfSet(map, "data", data);
        // No callback and no dialog: the outcome only shows in the log, and only on failure.
        post(RequestUtils.getHostUrl(NOTIFY_PAY_RESULT), map, listener(null, null, null));
    }

    /**
     * The answer's "payResult" is "success", "fail" or anything else for not paid yet.
     */
    public void getPayResult(Map<String, Object> params, IRequestCallback callback) {
        // Sends a copy of params, so the caller's map is not the one handed to the network layer.
        post(RequestUtils.getHostUrl(GET_PAY_RESULT), new HashMap<>(params), listener(null, callback, null));
    }

    public void gameReportClientPay(JSONObject data, IRequestCallback callback) {
        // The JSON's top-level keys become the body; a null data sends an empty map.
        post(RequestUtils.getHostUrl(CLIENT_PAY_REPORT), toMap(data, new HashMap<String, Object>()),
                listener(null, callback, null));
    }

    // ---------------------------------------------------------------- user

    /**
     * Changes one field (act) of the logged-in user. A refusal reaches onError as the server's
     * whole answer, so its "ret" can be read there.
     */
    public void updateUserInfo(Activity activity, String act, String value, String loadingText,
                               final IRequestCallback callback) {
        // userId is left out when nobody is logged in; act and val are sent as given, even when
        // null.
        Map<String, Object> map = new HashMap<>();
        putIfSet(map, "userId", userId());
        map.put("act", act);
        map.put("val", value);
        final Dialog dialog = showProgress(activity, loadingText);
        // Built by hand instead of through post: it goes to addStrReq and checks ret itself.
        HttpParamBuilder builder = new HttpParamBuilder();
        builder.setUri(RequestUtils.getHostUrl(UPDATE_USER_INFO))
                .setMethodType(MethodType.POST)
                .setHttpType(true)
                .setEncrypt(0)
                .setHeaders(RequestUtils.getHeadersParam())
                .setUrlParams(RequestUtils.getUrlParam())
                .setBodyParams(RequestUtils.getBodyParam(map))
                .setListener(new INetworkListener() {
                    @Override
                    public void onFinished(JSONObject response) {
                        dismiss(dialog);
                        // a string request: the body comes as "data"
                        String body = response.optString("data");
                        JSONObject json;
                        try {
                            // An answer whose data is not JSON goes to onError as the raw text.
                            json = new JSONObject(body);
                        } catch (JSONException e) {
                            callback.onError(body);
                            return;
                        }
                        // optInt gives 0 for a missing ret, which counts as a refusal too.
                        if (json.optInt("ret") == 1) {
                            // No model on success: data is always null here.
                            callback.onFinished(null, json);
                        } else {
                            callback.onError(body);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        dismiss(dialog);
                        callback.onError(msg);
                    }
                });
        // On the failure path of ensureNetwork this listener closes the dialog and passes the
        // error on.
        if (ensureNetwork(builder.getHttpParam().getListener())) {
            NetworkManager.getInstance().addStrReq(builder.getHttpParam());
        }
    }

    /**
     * Uploads the picture (JPEG bytes) as the user's icon; the answer's "data" is its URL.
     */
    public void updateUserIcon(Activity activity, String pathName, byte[] pic, ZGProgressDialog.TextStyle textStyle,
                               IRequestCallback callback) {
        // The common URL parameters carry the request info here; there is no setHeaders call, and
        // the body is the raw picture bytes.
        Map<String, Object> urlParams = RequestUtils.getUrlParam();
        RequestUtils.getBodyParam(urlParams);
        HttpParamBuilder builder = new HttpParamBuilder();
        builder.setUri(RequestUtils.getUploadUrl(UPDATE_USER_ICON))
                .setMethodType(MethodType.POST)
                .setHttpType(true)
                .setEncrypt(0)
                .setUrlParams(urlParams)
                .setByteBody(pic)
                .setListener(listener(null, callback, showProgress(activity, textStyle)));
        // The upload's file name is the last segment of pathName, e.g. "/sdcard/a/b.jpg" gives
        // "b.jpg"; null or empty falls back to "icon.jpg".
        String name = TextUtils.isEmpty(pathName) ? "icon.jpg" : new File(pathName).getName();
        if (ensureNetwork(builder.getHttpParam().getListener())) {
            NetworkManager.getInstance().addImagePostRequest(builder.getHttpParam(), name);
        }
    }

    // ---------------------------------------------------------------- sdk, plugins, config

    /**
     * The server's settings for a plugin SDK (top-level keys, e.g. idVerify,
     * isSupportAccountSwitch).
     */
    public void initThirdSdk(Map<String, Object> querys, IRequestCallback callback) {
        // querys is copied as the body; the answer is handed over only as raw JSON.
        post(RequestUtils.getHostUrl(INIT_THIRD_SDK), new HashMap<>(querys), listener(null, callback, null));
    }

    /**
     * Checks a plugin SDK's login with the server; the answer is the user (ZGUserInfo). url is a
     * path on the game host or a whole URL; empty means the default one.
     */
    public void loginThirdSdk(String url, Map<String, Object> querys, IRequestCallback callback) {
        // A null or empty url falls back to LOGIN_THIRD_SDK; either way the path goes through
        // getHostUrl.
        String path = TextUtils.isEmpty(url) ? LOGIN_THIRD_SDK : url;
        // A null querys gives a body of just the cell-location fields.
        Map<String, Object> map = querys == null ? new HashMap<String, Object>() : new HashMap<>(querys);
        RequestUtils.appendGSMCellLocationInfo(map);
        post(RequestUtils.getHostUrl(path), map, listener(ZGUserInfo.class, callback, null));
    }

    /**
     * The server's switches (ZGSDKSwitchInfo) for this install, and for the user once logged in.
     */
    public void getSDKSwitch(IRequestCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // userId is only sent once a user is logged in, which is what makes the answer per user.
        putIfSet(map, "userId", userId());
        post(RequestUtils.getHostUrl(SDK_SWITCH), map, listener(ZGSDKSwitchInfo.class, callback, null));
    }

    /**
     * Asks for the current server hosts and takes the ones given ("host", "reportHost",
     * "uploadHost" in "data").
     */
    public void getDomainUpdateList() {
        post(RequestUtils.getHostUrl(DOMAIN_LIST), new HashMap<String, Object>(), new INetworkListener() {
            @Override
            public void onFinished(JSONObject response) {
                // With no data object nothing changes and nothing is logged.
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                ZGSDKBaseInfo baseInfo = ZGBaseConfigHelper.getInstance().getBaseInfo();
                String host = data.optString("host");
                String reportHost = data.optString("reportHost");
                String uploadHost = data.optString("uploadHost");
                // Each host is replaced only when its value is non-empty (optString gives "" for a
                // missing key), so a partial answer keeps the other current hosts.
                if (!TextUtils.isEmpty(host)) {
                    baseInfo.setHost(host);
                }
                if (!TextUtils.isEmpty(reportHost)) {
                    baseInfo.setReportHost(reportHost);
                }
                if (!TextUtils.isEmpty(uploadHost)) {
                    baseInfo.setUploadHost(uploadHost);
                }
            }

            @Override
            public void onError(String msg) {
                // Failures are only logged; the current hosts stay.
                ZGLog.e(TAG, "domain list: " + msg);
            }
        });
    }

    // ---------------------------------------------------------------- ads

    /**
     * The ads plugins' start settings: "data" holds one object per ads id (key: the id).
     */
    public void getAdsInitInfo(IRequestCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // Only the ads plugin fields go in the body; the answer comes back as raw JSON for the
        // caller to read per ads id.
        RequestUtils.append3rdAdSDK(map);
        post(RequestUtils.getHostUrl(ADS_INIT), map, listener(null, callback, null));
    }

    /**
     * Which ad to show for the game's request; type "3" asks for a check only. The callers set
     * isNewInterface when the request carries placementSubId, which is the old API.
     */
    public void getAdsInfoReq(JSONObject gameExtra, String type, IRequestCallback callback, boolean isNewInterface) {
        // The game's fields go in first; a non-empty type then overrides a type key among them,
        // and the ads plugin fields are added last.
        Map<String, Object> map = toMap(gameExtra, new HashMap<String, Object>());
        putIfSet(map, "type", type);
        RequestUtils.append3rdAdSDK(map);
        post(RequestUtils.getHostUrl(isNewInterface ? ADS_INFO_OLD : ADS_INFO), map, listener(null, callback, null));
    }

    public void getAdsReadyReq(JSONObject gameExtra, IRequestCallback callback) {
        Map<String, Object> map = toMap(gameExtra, new HashMap<String, Object>());
        RequestUtils.append3rdAdSDK(map);
        post(RequestUtils.getHostUrl(ADS_READY), map, listener(null, callback, null));
    }

    public void adsReport(int state, String msg, int adType, int adsId, String adsName, String serialNum,
                          String placementId, String placementSubId, String gameId, boolean isNewInterface) {
        Map<String, Object> map = new HashMap<>();
        // state, adType and adsId always go in, the text fields only when non-empty; sent to the
        // report host with no callback.
        map.put("state", state);
        putIfSet(map, "msg", msg);
        map.put("adType", adType);
        map.put("adsId", adsId);
        putIfSet(map, "adsName", adsName);
        putIfSet(map, "serialNum", serialNum);
        putIfSet(map, "placementId", placementId);
        putIfSet(map, "placementSubId", placementSubId);
        putIfSet(map, "gameId", gameId);
        map.put("isNew", isNewInterface ? 0 : 1);
        post(RequestUtils.getReportUrl(ADS_REPORT), map, listener(null, null, null));
    }

    // ---------------------------------------------------------------- reports

    /**
     * An SDK event (event id, sub-event id, bills) through the common report; with isReport false
     * it is kept for a later batch.
     */
    public void commonReport(Map<String, Object> params, int eventId, int subEventId, String bills, boolean isReport) {
        // Without a context the event is dropped, not kept; only its ids are logged.
        Context context = RequestUtils.getContext();
        if (context == null) {
            ZGLog.e(TAG, "commonReport " + eventId + "/" + subEventId + ": no context yet");
            return;
        }
        // Caller params go over the common URL parameters, then appendBaseParams adds the base
        // fields.
        Map<String, Object> publicMap = RequestUtils.getUrlParam();
        if (params != null) {
            publicMap.putAll(params);
        }
        RequestUtils.appendBaseParams(publicMap);
        // A null bills is sent as an empty string.
        Reporter.getInstance().commonReportEvent(context, eventId, subEventId, bills == null ? "" : bills,
                publicMap, "", isReport);
    }

    /**
     * The game's own report (data as the game gives it).
     */
    public void report(Map<String, Object> params, boolean isPlat, String data) {
        // The flag is passed on as isPay, with no callback.
        report(params, isPlat, data, null);
    }

    public void report(Map<String, Object> params, boolean isPay, String data, final IZGCallback callback) {
        Map<String, Object> map = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        // Sent as 1 or 0, overriding an isPay key in params.
        map.put("isPay", isPay ? 1 : 0);
        putIfSet(map, "data", data);
        post(RequestUtils.getReportUrl(GAME_REPORT), map, new INetworkListener() {
            @Override
            public void onFinished(JSONObject response) {
                if (callback != null) {
                    // The whole answer as text, whatever its ret.
                    callback.onFinished(response.toString());
                }
            }

            @Override
            public void onError(String msg) {
                if (callback != null) {
                    // Every transport failure is reported as SERVER_ERROR with its message.
                    callback.onError(ZGErrorCode.SERVER_ERROR, msg);
                }
            }
        });
    }

    /**
     * A failure seen on the device (type, url, time taken, code, message), for the server's
     * records.
     */
    public void mobileCollectReport(int type, String url, long time, int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        putIfSet(map, "url", url);
        map.put("time", time);
        map.put("code", code);
        putIfSet(map, "msg", msg);
        // Nothing is sent while the device reports no connection; without a context the check is
        // skipped and post decides.
        if (RequestUtils.getContext() != null && !AndroidUtils.isConnected(RequestUtils.getContext())) {
            return;
        }
        post(RequestUtils.getReportUrl(MOBILE_COLLECT), map, listener(null, null, null));
    }
}
