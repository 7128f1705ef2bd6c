/*
 * Static entry points that route account, payment, ad, share, mini-app, update and reporting
 * requests to plugins chosen by name, mainly the default login SDK and default pay name from the
 * base info held by ZGBaseConfigHelper. Many methods build a ThirdSdkDispatcher or a reflective
 * call for that name and turn the plugin's ZGErrorCode into an IZGCallback onFinished or onError
 * call. Shared state is three static maps created on first use: pay helpers keyed by order id, app
 * extra info and special config. Base info must be loaded through setZGSDKBaseInfo before the
 * methods that read it run. Server calls are built with HttpParamBuilder and queued on
 * NetworkManager.
 */
package com.lannoria.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cundong.utils.PatchUtils;
import com.google.gson.Gson;
import com.lannoria.common.view.ZGProgressDialog;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.model.init.ZGSDKSwitchInfo;
import com.lannoria.platform.pay.ICustomPayUI;
import com.lannoria.platform.pay.PayHelper;
import com.lannoria.platform.pay.SDKPayHelper;
import com.lannoria.platform.pay.ZGPay;
import com.lannoria.plugin.model.share.ZGShareInfo;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.sdk.ThirdSdkReflect;
import com.lannoria.plugin.sdk.ThirdSdkShare;
import com.lannoria.plugin.zgads.IAdCallBack;
import com.lannoria.plugin.zgads.ZGAdSdk;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.service.RequestUtils;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetworkManager;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.CommonUtils;
import com.melrevo.utils.JSONUtils;
import com.melrevo.widget.ZGToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ZGSDKForLannoRia {

    /**
     * Pending pay helpers keyed by order id; payByOrder and payByOrderCancer remove the entry, so
     * each order is handled at most once.
     */
    private static HashMap<String, PayHelper> sPayHelpers;
    /**
     * Extra app values shared by addAppExtInfo, setAppExtInfo and getAppExtInfo; getChannel reads
     * its "channel" key.
     */
    private static HashMap<String, Object> sAppExtInfo;
    /**
     * Free-form config entries; created on first add or first get, and the getter hands out this
     * same map.
     */
    private static HashMap<String, Object> sSpecialConfig;

    /**
     * A later put under the same name replaces the earlier value.
     */
    public static void addAppExtInfo(String name, Object obj) {
        if (sAppExtInfo == null)
            sAppExtInfo = new HashMap<>();
        sAppExtInfo.put(name, obj);
    }

    public static void addSpecialConfig(String name, Object obj) {
        if (sSpecialConfig == null)
            sSpecialConfig = new HashMap<>();
        sSpecialConfig.put(name, obj);
    }

    /**
     * Returns a JSON string with "ret" (the plugin's bind state) and "sdkName" (the default SDK).
     * If an exception is thrown partway, it returns whatever keys were already set, down to "{}".
     */
    public static String checkBindStatu(Context aContext, JSONObject aParam) {
        JSONObject ret = new JSONObject();
        try {
            String stat = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
            ThirdSdkDispatcher td = new ThirdSdkDispatcher(stat);
            ret.put("ret", td.checkBindState(aContext, null, aParam));
            ret.put("sdkName", stat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 检测版本更新
     *
     * @param activity
     * @param callback
     */
    public static void checkApkUpdate(Activity activity, final IZGCallback callback) {
        // With no connection it returns without calling the callback at all.
        if (!AndroidUtils.isConnected(activity)) {
            return;
        }
        try {
            // The update feature is looked up by name at runtime, so a build without that class
            // lands in the catch block and only logs.
            Class clazz = Class.forName("com.lannoria.extfunction.update.LannoRiaUpdate");
            Method methods = clazz.getMethod("checkApkUpdate", Activity.class, IZGCallback.class);
            // The target is a static method, so Java reflection ignores the receiver argument
            // passed here.
            methods.invoke(clazz, activity, new IZGCallback() {
                @Override
                public void onFinished(String response) {
                    if (callback != null) {
                        callback.onFinished(response);
                    }
                }

                @Override
                public void onError(ZGErrorCode code, String msg) {
                    if (callback != null)
                        callback.onError(ZGErrorCode.ERROR, msg);
                }
            });
        } catch (Exception e) {
            ZGLog.e("APKUPDATE", "not support APKUPDATE; e:" + e.toString());
        }
    }

    public static void bindThirdUid(Context aContext, IZGCallback callback, String userJson) {
        String stat = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        // Runs when online or when the base info is in offline mode; otherwise it only shows a
        // retry toast and never calls the callback.
        if (AndroidUtils.isConnected(aContext)
                || (ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline())) {
            if (!TextUtils.isEmpty(userJson)) {
                try {
                    JSONObject jsob = new JSONObject(userJson);
                    // The "sdkName" field of the user JSON picks the plugin to bind with, and the
                    // whole JSON object is passed on to it.
                    String sdk = jsob.optString("sdkName");
                    if (!TextUtils.isEmpty(sdk)) {
                        doBind(sdk, aContext, callback, jsob);
                    } else {
                        ZGToast.showToast(aContext, aContext.getString(R.string.cysdk_bind_userid_fail));
                    }
                } catch (JSONException e) {
                    // Malformed userJson is only printed; no toast and no callback.
                    e.printStackTrace();
                }
            } else {
                JSONObject jsob = new JSONObject();
                // With no user JSON, only the default SDK "MZ_365YOU" has a bind target, the
                // "mz365you" plugin with an empty JSON object. Any other default shows the
                // bind-failed toast.
                if (stat.equals("MZ_365YOU")) {
                    doBind("mz365you", aContext, callback, jsob);
                } else {
                    ZGToast.showToast(aContext, aContext.getString(R.string.cysdk_bind_userid_fail));
                }
            }
        } else {
            ZGToast.showToast(aContext, aContext.getString(R.string.network_retry_message));
        }
    }

    /**
     * Every response is logged, but only SUCCEED reaches the callback; other codes end the flow
     * with no callback. Exceptions from building or calling the dispatcher are printed and
     * swallowed.
     */
    private static void doBind(String sdk, Context ctx, final IZGCallback callback, final JSONObject jsob) {
        try {
            ThirdSdkDispatcher thirdSdkDispatcher = new ThirdSdkDispatcher(sdk);
            thirdSdkDispatcher.bind(ctx, new IPluginCallback() {
                @Override
                public void onFinished(ZGErrorCode code, String response) {
                    ZGLog.i("cowboy", "bind call:" + response);
                    if (code == ZGErrorCode.SUCCEED) {
                        callback.onFinished(response);
                    }
                }
            }, jsob);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds through the "wechat" plugin under the same online-or-offline-mode gate as
     * bindThirdUid. Here failures go to the callback as well.
     */
    public static void weChatBind(Context context, final IZGCallback callback, JSONObject jsObj) {
        if (AndroidUtils.isConnected(context)
                || ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()) {
            ThirdSdkDispatcher mThirdSdkDispatcher = new ThirdSdkDispatcher("wechat");
            mThirdSdkDispatcher.bind(context, new IPluginCallback() {

                @Override
                public void onFinished(ZGErrorCode code, String response) {
                    if (code == ZGErrorCode.SUCCEED) {
                        if (callback != null) {
                            callback.onFinished(response);
                        }
                    } else {
                        // The caller's callback runs before the failure report, so an exception
                        // thrown in the report step does not keep the error from being delivered.
                        if (callback != null) {
                            callback.onError(code, response);
                        }

                        try {
                            RequestApi mRequestApi = new RequestApi();
                            // The failure text has the form "code:<numeric code> msg:<plugin
                            // response>", with the other arguments left as -1, null, 0 and 0.
                            mRequestApi.mobileCollectReport(-1,
                                    null,
                                    0L,
                                    0,
                                    "code:" + code.getCode() + " msg:" + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, jsObj);
        } else {
            if (callback != null)
                callback.onError(ZGErrorCode.LOGIN_FAILURE, context.getString(R.string.network_retry_message));
        }
    }

    /**
     * Same flow as weChatBind but calls login on the "wechat" plugin. The offline branch calls the
     * callback without a null check, so callers must pass one.
     */
    public static void weChatLogin(Context context, final IZGCallback callback, JSONObject jsObj) {
        if (AndroidUtils.isConnected(context)
                || ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()) {
            ThirdSdkDispatcher mThirdSdkDispatcher = new ThirdSdkDispatcher("wechat");
            mThirdSdkDispatcher.login(context, new IPluginCallback() {

                @Override
                public void onFinished(ZGErrorCode code, String response) {
                    if (code == ZGErrorCode.SUCCEED) {
                        if (callback != null) {
                            callback.onFinished(response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(code, response);
                        }

                        try {
                            RequestApi mRequestApi = new RequestApi();
                            mRequestApi.mobileCollectReport(-1,
                                    null,
                                    0L,
                                    0,
                                    "code:" + code.getCode() + " msg:" + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, jsObj);
        } else {
            callback.onError(ZGErrorCode.LOGIN_FAILURE, context.getString(R.string.network_retry_message));
        }
    }

    /**
     * A new ZGAdSdk is created for each call, so no ad state is kept in this class between
     * displayAd, checkAdState and removeAd.
     */
    public static void displayAd(Context aContext, JSONObject aData, IAdCallBack aListener) {
        ZGAdSdk zgSdk = new ZGAdSdk();
        zgSdk.displayAd(aContext, aData, aListener);
    }

    public static void checkAdState(Context aContext, JSONObject aData, IAdCallBack aListener) {
        ZGAdSdk zgSdk = new ZGAdSdk();
        zgSdk.checkAdState(aContext, aData, aListener);
    }

    public static void removeAd(Context aContext, JSONObject aData, IAdCallBack aListener) {
        ZGAdSdk zgSdk = new ZGAdSdk();
        zgSdk.removeAd(aContext, aData, aListener);
    }

    /**
     * Logs out of the default SDK with a null plugin callback, so the outcome is not reported
     * back.
     */
    public static void logout(Context aContext, String aData) {
        String stat = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        ThirdSdkDispatcher td = new ThirdSdkDispatcher(stat);
        td.logout(aContext, null);
    }

    /**
     * Resumes a pay flow held in sPayHelpers. payData is JSON with "order" (the helper key) and
     * optional "pay_name". An empty order, or an order with no stored helper, returns silently.
     */
    public static void payByOrder(String payData) {
        JSONObject json = JSONUtils.string2JSON(payData);
        String orderId = json.optString("order");
        String payName = json.optString("pay_name");

        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Removal means a second call for the same order finds nothing and returns.
        PayHelper helper = sPayHelpers.remove(orderId);
        if (helper == null) {
            return;
        }
        // Only an SDK helper with a chosen pay name gets the branch below; every other case goes
        // straight to payAfterUi.
        if (!TextUtils.isEmpty(payName) && helper.getClass().isAssignableFrom(SDKPayHelper.class)) {
            SDKPayHelper sdkHelper = (SDKPayHelper) helper;
            sdkHelper.getPayObject().setThirdPopUpType(payName);
            // A name ending in "_ZG" swaps in a pay type chosen by prefix and restarts payment
            // through pay(). Any other name keeps the existing pay type and resumes through
            // payAfterUi.
            if (payName.endsWith("_ZG")) {
                // The payment id is cleared so the pay type set next is used instead of the
                // earlier choice.
                sdkHelper.getPayType().setPaymentId(null);
                // "WX_H5_" must be tested before "WX_" because every "WX_H5_..." name also starts
                // with "WX_". For example, "WX_H5_A_ZG" picks the ZXH5_WX type and "WX_A_ZG" picks
                // TX_WX. A "_ZG" name with none of the three prefixes keeps its pay type.
                if (payName.startsWith("WX_H5_")) {
                    sdkHelper.getPayType().setPayType(new ThirdSdkDispatcher("ZXH5_WX").getType());
                } else if (payName.startsWith("WX_")) {
                    sdkHelper.getPayType().setPayType(new ThirdSdkDispatcher("TX_WX").getType());
                } else if (payName.startsWith("ALI_")) {
                    sdkHelper.getPayType().setPayType(new ThirdSdkDispatcher("ALI_PAY").getType());
                }
                sdkHelper.getPayObject().setAfterFirstPay(true);
                sdkHelper.pay();
            } else {
                helper.payAfterUi();
            }
        } else {
            helper.payAfterUi();
        }
    }

    /**
     * Cancels a pending order. The helper is removed first, so a repeat cancel or a later
     * payByOrder for the same order does nothing.
     */
    public static void payByOrderCancer(String order) {
        PayHelper helper = sPayHelpers.remove(order);
        if (helper == null) {
            return;
        }
        // The helper's own cancel runs before the third-party SDK cleanup; an exception during
        // cleanup is printed and does not undo the cancel.
        helper.onPayCancel();
        try {
            if (helper.getClass().isAssignableFrom(SDKPayHelper.class)) {
                SDKPayHelper sdkHelper = (SDKPayHelper) helper;
                sdkHelper.cacle3rdSDK(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单状态上报
     */
    public static void gameReportPay(String aData) {
        // The report is sent with a null callback, so its result is not passed back.
        JSONObject requestData = JSONUtils.string2JSON(aData);
        RequestApi req = new RequestApi();
        req.gameReportClientPay(requestData, null);
    }

    public static void launchGameCenter(Activity aContext, String aStat, String params) {
        try {
            JSONObject jo = new JSONObject(params);
            // A missing "isLaunchForum" key counts as false and opens the game center. Malformed
            // params JSON is caught below, and nothing is launched.
            boolean isLaunchForum = jo.optBoolean("isLaunchForum");
            if (isLaunchForum) {
                //启动论坛
                if (!TextUtils.isEmpty(aStat)) {
                    ThirdSdkDispatcher td = new ThirdSdkDispatcher(aStat);
                    // The forum call uses the launchGameCenter overload taking (Activity, String)
                    // and passes the raw params string; the game-center call uses the one-argument
                    // Activity overload.
                    Class[] classesType = new Class[]{Activity.class, String.class};
                    Object[] objects = new Object[]{aContext, params};
                    td.invoke("launchGameCenter", classesType, objects);
                }
            } else {
                //启动游戏中心
                if (!TextUtils.isEmpty(aStat)) {
                    ThirdSdkDispatcher td = new ThirdSdkDispatcher(aStat);
                    Class[] classesType = new Class[]{Activity.class};
                    Object[] objects = new Object[]{aContext};
                    td.invoke("launchGameCenter", classesType, objects);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the default SDK's real-name dialog on the main thread and maps the plugin result to
     * the callback. With no default SDK it fails at once with "default sdk error".
     */
    public static void showRealNameDialog(final Context aContext, String userData, final IZGCallback aCallback) {
        String aStat = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        if (!TextUtils.isEmpty(aStat)) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ThirdSdkDispatcher td = new ThirdSdkDispatcher(aStat);
                    td.showRealNameDialog(aContext, new IPluginCallback() {
                        @Override
                        public void onFinished(ZGErrorCode code, String response) {
                            if (aCallback != null) {

                                // CANCEL becomes onError with a prefixed message, for example a
                                // response "x" becomes "user canceled, msg = x". Codes other than
                                // ERROR, CANCEL and SUCCEED are reported as ERROR with their
                                // numeric code.
                                switch (code) {
                                    case ERROR:
                                        aCallback.onError(code, response);
                                        break;
                                    case CANCEL:
                                        aCallback.onError(code, "user canceled, msg = " + response);
                                        break;
                                    case SUCCEED:
                                        aCallback.onFinished(response);
                                        break;
                                    default:
                                        aCallback.onError(ZGErrorCode.ERROR, "unknown error code = " + code.getCode());
                                        break;
                                }

                            }
                        }
                    });
                }
            });
        } else {
            aCallback.onError(ZGErrorCode.ERROR, "default sdk error");
        }
    }

    public static String getAdsName() {
        return ZGBaseConfigHelper.getInstance().getBaseInfo().getAdsPlugin();
    }

    public static void setAdsName(String aAdsName) {

    }

    /**
     * Merges into the shared map; keys already present are overwritten by the new values.
     */
    public static void setAppExtInfo(Map<String, Object> aInfos) {
        if (sAppExtInfo == null) {
            sAppExtInfo = new HashMap<>();
        }
        sAppExtInfo.putAll(aInfos);
    }

    /**
     * Loads the base info that most other methods here read, so it has to run before them.
     */
    public static void setZGSDKBaseInfo(JSONObject aData) {
        ZGBaseConfigHelper.getInstance().initBaseInfo(aData);
    }

    /**
     * 显示充值会话框
     */
    public static void pay(Context aContext, IZGCallback aCallback,
                           ZGPayInfo aPayInfo, ICustomPayUI customPayUI) {
        // payByOrder and payByOrderCancer read sPayHelpers without creating it, so the map is
        // created here (or by getPayHelpers) before a pay flow starts.
        if (sPayHelpers == null)
            sPayHelpers = new HashMap<String, PayHelper>();
        // A new ZGPay is built for each request, and the optional custom UI is attached before
        // pay() starts it.
        ZGPay zgPay = new ZGPay(aContext, aPayInfo, aCallback);
        zgPay.setCustomPayUI(customPayUI);
        zgPay.pay();
    }

    /**
     * Joins with commas and no trailing comma, for example {"A","B","C"} gives "A,B,C". It needs
     * at least one element; both callers check length > 0 first.
     */
    private static String array2String(String[] array) {
        String retStr = "";
        for (int i = 0; i < array.length - 1; i++) {
            retStr += array[i] + ",";
        }
        retStr += array[array.length - 1];
        return retStr;
    }

    /**
     * 获取支付渠道列表
     *
     * @return 用逗号分开的支付类型
     */
    public static String getSupportPayList() {
        // checkSwitch picks which pay channels are listed. It stays 3 when no switch info is
        // loaded, which gives "SHOP_" plus the default pay name.
        ZGSDKSwitchInfo aSwitch = ZGBaseConfigHelper.getInstance().getSDKSwitch();
        StringBuilder sb = new StringBuilder();
        int checkSwitch = 3;
        if (aSwitch != null) {
            checkSwitch = aSwitch.getCheckSwitch();
        }
        String[] payChannels = getChannelSupportPayType();
        String payChannel = getChannelOwnPayType();
        switch (checkSwitch) {
            // Case 0 lists only "SMS_" plus the default pay name.
            case 0: {
                sb.append("SMS_"
                        + ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
                break;
            }
            // Case 1 lists the channel types, then the channel's own type, then the SMS entry. For
            // example, channels {"A","B"}, own "C" and default "X" give "A,B,C,SMS_X". With no
            // channels the comma is skipped, giving "C,SMS_X".
            case 1: {
                if (payChannels != null && payChannels.length > 0) {
                    sb.append(array2String(payChannels));
                }
                if (sb.length() > 0)
                    sb.append(",");
                if (!TextUtils.isEmpty(payChannel)) {
                    sb.append(payChannel);
                    sb.append(",");
                }
                sb.append("SMS_"
                        + ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
                break;
            }
            // Case 2 is case 1 without the SMS entry, for example "A,B,C". With no channels and
            // own "C" it is just "C". Unknown switch values give "".
            case 2: {
                if (payChannels != null && payChannels.length > 0) {
                    sb.append(array2String(payChannels));
                }
                if (sb.length() > 0)
                    sb.append(",");
                if (!TextUtils.isEmpty(payChannel)) {
                    sb.append(payChannel);
                }
                break;
            }
            case 3: {
                sb.append("SHOP_"
                        + ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
                break;
            }
            default:
                break;
        }
        return sb.toString();
    }

    /**
     * Asks the server for third-party plugin data. The host comes from stat, and packageName is
     * posted as "type". With no connection it reports NETWORK_ERROR and sends nothing.
     */
    public static void initThirdPlugin(String stat, String packageName, final IZGCallback listener) {
        if (!AndroidUtils.isConnected(ZGSDK.getInstance().getContext())) {
            listener.onError(ZGErrorCode.NETWORK_ERROR, ZGSDK.getInstance().getContext().getString(R.string.cysdk_network_is_error));
            return;
        }

        String url = RequestUtils.getHostUrl(stat);
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", packageName);
        INetworkListener mListener = new INetworkListener() {
            @Override
            public void onError(String content) {
                if (listener != null) {
                    // Transport failures reach the caller as SERVER_ERROR. A finished response is
                    // passed on whole, as a JSON string, without checking its contents.
                    listener.onError(ZGErrorCode.SERVER_ERROR, content);
                }
            }

            @Override
            public void onFinished(JSONObject response) {
                if (listener != null) {
                    listener.onFinished(response.toString());
                }
            }
        };

        HttpParamBuilder tBuilder = new HttpParamBuilder();
        // The request is a POST with encryption level 0, plus the shared headers, URL parameters
        // and body parameters from RequestUtils.
        tBuilder.setUri(url)
                .setMethodType(MethodType.POST)
                .setHttpType(true)
                .setEncrypt(0)
                .setHeaders(RequestUtils.getHeadersParam())
                .setUrlParams(RequestUtils.getUrlParam())
                .setBodyParams(RequestUtils.getBodyParam(param))
                .setListener(mListener);

        NetworkManager.getInstance().addJsonReq(tBuilder.getHttpParam());
    }

    /**
     * 获取默认付费渠道
     *
     * @return
     */
    public static String getPayDefault() {
        // Returns "" instead of throwing when base info has not been loaded yet.
        ZGSDKBaseInfo aData = ZGBaseConfigHelper.getInstance().getBaseInfo();
        if (aData == null)
            return "";
        else
            return aData.getPayDefault();
    }

    public static String getPaySupport() {
        ZGSDKBaseInfo info = ZGBaseConfigHelper.getInstance().getBaseInfo();
        if (info == null)
            return "";
        String paysupport = info.getPaySupport();
        return paysupport;
    }

    public static String getChannel() {
        // String.valueOf turns a missing "channel" entry into the text "null", not a null
        // reference.
        return String.valueOf(getAppExtInfo().get("channel"));
    }

    /**
     * 获取渠道支持的支付类型
     *
     * @return
     */
    public static String[] getChannelSupportPayType() {
        // Asks the plugin named by the default pay name for its supported types. A null result is
        // passed through as null, and any other result is cast to String[].
        ThirdSdkDispatcher td = new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
        Object aRet = td.invoke("getChannelSupportPayType", null, null);

        if (aRet == null) {
            return null;
        } else {
            return (String[]) aRet;
        }
    }

    /**
     * 获取渠道自有的支付类型
     *
     * @return
     */
    public static String getChannelOwnPayType() {
        // Same lookup as getChannelSupportPayType, but for a single String naming the channel's
        // own pay type.
        ThirdSdkDispatcher td = new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
        Object aRet = td.invoke("getChannelOwnPayType", null, null);
        if (aRet == null) {
            return null;
        } else {
            return (String) aRet;
        }
    }

    /**
     * 获取默认SDK的账号切换支持情况
     */
    public static String getSupportAccountSwitch(Context ctx, String aData) {
        // Asks the default SDK's dispatcher whether it supports switching accounts.
        String stat = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        ThirdSdkDispatcher td = new ThirdSdkDispatcher(stat);
        return td.getSdkSupportAccountSwitch();
    }


    /**
     * Returns the live shared map and creates it if needed, so entries callers add here are what
     * payByOrder and payByOrderCancer later find.
     */
    public static HashMap<String, PayHelper> getPayHelpers() {
        if (sPayHelpers == null)
            sPayHelpers = new HashMap<>();
        return sPayHelpers;
    }

    /**
     * 支付支持列表中是否包含AND_GAME
     *
     * @return
     */
    public static boolean hasAndGame() {
        ZGSDKBaseInfo info = ZGBaseConfigHelper.getInstance().getBaseInfo();
        if (info == null || TextUtils.isEmpty(info.getPaySupport()))
            return false;
        // This is a substring test on the raw support string, so any entry containing "AND_GAME"
        // counts, for example "AND_GAME_A".
        return info.getPaySupport().contains("AND_GAME");
    }

    /**
     * 行为上报入口
     */
    public static void reportBehavior(boolean isPay, String aData, IZGCallback callback) {
        // Passes a null first argument to report and forwards isPay, the data and the callback.
        RequestApi req = new RequestApi();
        req.report(null, isPay, aData, callback);
    }

    public static void setUserInfo(Object userInfo) {
        // Objects that are not ZGUserInfo, including null, are ignored silently.
        if (userInfo != null && userInfo instanceof ZGUserInfo) {
            ZGUserInfo info = (ZGUserInfo) userInfo;
            ZGSDK.getInstance().setUserInfo(info);
        }
    }

    public static String getSaveUserInfo(Context context) {
        // Saved users live in the private "ZGSaveUserInfo" preferences under a key equal to the
        // default SDK name. It returns "" when there is no default SDK or no saved entry.
        SharedPreferences sp = context.getSharedPreferences("ZGSaveUserInfo", Context.MODE_PRIVATE);
        String adkName = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        if (!TextUtils.isEmpty(adkName)) {
            String userInfos = sp.getString(adkName, "");
            if (!TextUtils.isEmpty(userInfos)) {
                return userInfos;
            }
        }
        return "";
    }

    public static String getHtBackup() {
        return ZGBaseConfigHelper.getInstance().getBaseInfo().getHtBackup();
    }

    public static String getHost() {
        return ZGBaseConfigHelper.getInstance().getBaseInfo().getHost();
    }

    /**
     * Hands out the live map, so changes made by a caller are seen by every later reader.
     */
    public static HashMap<String, Object> getSpecialConfig() {
        if (sSpecialConfig == null) {
            sSpecialConfig = new HashMap<>();
        }
        return sSpecialConfig;
    }

    public static HashMap<String, Object> getAppExtInfo() {
        if (sAppExtInfo == null) {
            sAppExtInfo = new HashMap<>();
        }
        return sAppExtInfo;
    }

    /**
     * Translates the default SDK name through the SDK name adapter map and falls back to the raw
     * name when there is no mapping. It returns "" when no default SDK is set.
     */
    public static String getLoginSdk() {
        String stat = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        if (!TextUtils.isEmpty(stat)) {
            String stat2 = ZGBaseConfigHelper.getInstance().getSDKNameAdapter().get(stat);
            if (TextUtils.isEmpty(stat2)) {
                stat2 = stat;
            }
            return stat2;
        } else {
            return "";
        }
    }

    /**
     * Builds a query string from RequestUtils' common URL parameters plus the caller's map, which
     * wins on duplicate keys. The third-party pay SDK, cell location and base parameters are added
     * after that.
     */
    public static String getCommonUrlParams(Context context, String data, Map<String, Object> map) {
        Map<String, Object> commonParam = RequestUtils.getUrlParam();
        if (commonParam == null)
            commonParam = new HashMap<>();

        commonParam.putAll(map);

        RequestUtils.append3rdPaySDK(commonParam);
        RequestUtils.appendGSMCellLocationInfo(commonParam);
        RequestUtils.appendBaseParams(commonParam);

        String params = CommonUtils.mergeMap2UrlParam(commonParam);

        // A leading "?" is removed so the result can be joined onto an existing query, for example
        // "?a=1" becomes "a=1".
        if (!TextUtils.isEmpty(params) && params.startsWith("?")) {
            params = params.substring(1, params.length());
        }

        return params;
    }

    public static String urlAppendBaseParam(String url) {
        return RequestUtils.append(url);
    }

    /**
     * Collects the third-party ad SDK parameters into a JSON object with every value turned into a
     * string. With no entries it returns "{}"; an entry that fails to go in is skipped.
     */
    public static String getAdInfo(Context aContext, final String aCallback) {
        HashMap<String, Object> hashMap = new HashMap();
        RequestUtils.append3rdAdSDK(hashMap);

        JSONObject jsonObject = new JSONObject();
        if (hashMap.size() >= 1) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), String.valueOf(entry.getValue()));
                } catch (JSONException e) {

                }
            }
            return jsonObject.toString();
        }
        return jsonObject.toString();
    }

    // 用户头像上传
    public static void updateUserIcon(Activity aContext, String aPathName, final byte[] picCont, CharSequence aText, final IZGCallback aListener) {
        updateUserIcon(aContext, aPathName, picCont, ZGProgressDialog.TextStyle.PicLoading, aListener);
    }

    public static void updateUserIcon(Activity aContext, String aPathName, final byte[] picCont, String aText, final IZGCallback aListener) {
        updateUserIcon(aContext, aPathName, picCont, ZGProgressDialog.TextStyle.PicLoading, aListener);
    }

    /**
     * Uploads the picture bytes through RequestApi and maps the result. Errors become ERROR with
     * the server text, and success passes the response JSON as a string.
     */
    public static void updateUserIcon(Activity aContext, String aPathName, final byte[] picCont, ZGProgressDialog.TextStyle aText, final IZGCallback aListener) {

        RequestApi requestApi = new RequestApi();

        requestApi.updateUserIcon(aContext, aPathName, picCont, aText, new IRequestCallback() {
            @Override
            public void onError(String content) {
                if (aListener != null) {
                    aListener.onError(ZGErrorCode.ERROR, content);
                }
            }

            @Override
            public <T> void onFinished(T object, JSONObject content) {
                if (aListener != null) {
                    aListener.onFinished(content.toString());
                }
            }
        });
    }

    /**
     * Builds a new APK from an old APK and a patch. Every argument must be non-empty and the
     * callback non-null; if only the callback is present, it gets "params is empty".
     */
    public static void doPatch(String oldApkPath, String oldApkTag, String patchPath,
                               String newApkPath, IZGCallback callBack) {
        if (TextUtils.isEmpty(oldApkPath) || TextUtils.isEmpty(oldApkTag)
                || TextUtils.isEmpty(patchPath) || TextUtils.isEmpty(newApkPath)
                || callBack == null) {
            if (callBack != null) {
                callBack.onError(ZGErrorCode.ERROR, "params is empty");
            }
            return;
        }

        // The old APK is checked before the patch file, so if both are missing only "old apk is
        // empty" is reported. newApkPath is not checked for existence because it is the output.
        if (!new File(oldApkPath).exists()) {
            callBack.onError(ZGErrorCode.ERROR, "old apk is empty");
            return;
        }

        if (!new File(patchPath).exists()) {
            callBack.onError(ZGErrorCode.ERROR, "patch file is empty");
            return;
        }

        // Once the checks pass, the callback goes to PatchUtils, which reports the patch result.
        PatchUtils.doPatch(oldApkPath, oldApkTag, patchPath, newApkPath, callBack);
    }

    public static void showCustomerServicePage(Context aContext) {
        try {
            // The customer service helper is looked up by name at runtime; if the class or method
            // is missing, the error is logged and nothing is shown.
            Class clazz = Class.forName("com.lannoria.extfunction.custom.CustomerHelper");
            Method methods = clazz.getMethod("showCustomDialog", Context.class);
            methods.invoke(clazz, aContext);
        } catch (Exception e) {
            ZGLog.e("CUSTOMER", "no customer helper; e:" + e.toString());
        }
    }

    /**
     * GETs the URL built from aApikey with empty extra params. A response with "ret" equal to 1
     * yields its "data" string.
     */
    public static void getMiniAppInfo(String aApikey, final IZGCallback aListener) {
        Map<String, Object> bodyParams = new HashMap<>();
        INetworkListener MiniAppListener = new INetworkListener() {
            @Override
            public void onError(String content) {
                if (aListener != null) {
                    aListener.onError(ZGErrorCode.SERVER_ERROR, content);
                }
            }

            @Override
            public void onFinished(JSONObject response) {
                // A missing "ret" reads as 0, so such a response takes the error path with its
                // "msg" text, which can be "".
                if (response.optInt("ret") == 1) {
                    if (aListener != null) {
                        aListener.onFinished(response.optString("data"));
                    }
                } else if (aListener != null) {
                    aListener.onError(ZGErrorCode.ERROR, response.optString("msg"));
                }
            }
        };
        HttpParamBuilder tBuilder = new HttpParamBuilder();
        tBuilder.setUri(RequestUtils.append(aApikey, bodyParams))
                .setMethodType(MethodType.GET)
                .setHttpType(true)
                .setEncrypt(0)
                .setHeaders(RequestUtils.getHeadersParam())
                .setUrlParams(RequestUtils.getUrlParam())
                .setListener(MiniAppListener);

        NetworkManager.getInstance().addJsonReq(tBuilder.getHttpParam());
    }

    /**
     * Starts a mini app through the "miniapp" plugin, using the five-argument startMiniApp
     * signature declared below.
     */
    public static void startMiniApp(Context aContext, String aData, String aPath, String aWgData, IZGCallback
            aListener) {
        IPluginCallback listener = new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode aCode, String aResponse) {
                if (aListener != null) {
                    // Every code except SUCCEED, including ones not listed, reaches onError with
                    // the plugin's own code and response.
                    switch (aCode) {
                        case ERROR:
                        case CANCEL:
                            aListener.onError(aCode, aResponse);
                            break;
                        case SUCCEED:
                            aListener.onFinished(aResponse);
                            break;
                        default:
                            aListener.onError(aCode, aResponse);
                    }
                }
            }
        };

        Class[] classesType = new Class[]{
                Context.class, String.class, String.class, String.class, IPluginCallback.class
        };
        Object[] objects = new Object[]{aContext, aData, aPath, aWgData, listener};
        ThirdSdkReflect.invoke("miniapp", "startMiniApp", classesType, objects);
    }

    /**
     * Same mapping as the five-argument overload, but calls the plugin's (Context,
     * IPluginCallback) signature with no app data or path.
     */
    public static void startMiniApp(Context aContext,IZGCallback aListener) {
        IPluginCallback listener = new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode aCode, String aResponse) {
                if (aListener != null) {
                    switch (aCode) {
                        case ERROR:
                        case CANCEL:
                            aListener.onError(aCode, aResponse);
                            break;
                        case SUCCEED:
                            aListener.onFinished(aResponse);
                            break;
                        default:
                            aListener.onError(aCode, aResponse);
                    }
                }
            }
        };

        Class[] classesType = new Class[]{
                Context.class, IPluginCallback.class
        };
        Object[] objects = new Object[]{aContext, listener};
        ThirdSdkReflect.invoke("miniapp", "startMiniApp", classesType, objects);
    }

    public static void doShare(Context aContext, String shareData, final IZGCallback listener) {
        // shareData must be JSON that Gson can map onto ZGShareInfo. A parse failure throws here,
        // before any share starts.
        ZGShareInfo shareInfo = new Gson().fromJson(shareData, ZGShareInfo.class);
        ThirdSdkShare sdkShare = new ThirdSdkShare();
        sdkShare.share(aContext, shareInfo, new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode aCode, String aResponse) {
                if (listener != null) {
                    // As in startMiniApp, only SUCCEED goes to onFinished, and every other code
                    // goes to onError unchanged.
                    switch (aCode) {
                        case ERROR:
                        case CANCEL:
                            listener.onError(aCode, aResponse);
                            break;
                        case SUCCEED:
                            listener.onFinished(aResponse);
                            break;
                        default:
                            listener.onError(aCode, aResponse);
                    }
                }
            }
        });
    }
}
