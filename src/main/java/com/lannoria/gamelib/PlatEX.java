/*
 * Takes the game's requests to the SDK and sends results back to the engine. Start-up work arrives
 * as messages on mSequHandler on the main looper: MSG_INIT_SDK shows the engine's loading layout
 * and starts ZGSDK, MSG_INIT_PLUGIN starts plugins, MSG_PROTOCOL dispatches a protocol string.
 * Each action method takes a context and a JSON string and returns a string at once, often empty.
 * An answer that comes later goes out through eventCallback or adCallback as an event under the
 * action's id. The activity, frame and engine come from GameSDKJava's current instance, which may
 * be null.
 */
package com.lannoria.gamelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lannoria.common.IAppInfo;
import com.lannoria.common.ProtocolDispatcher;
import com.lannoria.common.utils.FileUpload;
import com.lannoria.common.utils.PackageInfoTools;
import com.lannoria.common.utils.SendMessageUtil;
import com.lannoria.common.view.ZGFitWebView;
import com.lannoria.gamelib.basic.DevDefine;
import com.lannoria.gamelib.basic.model.PayInfo;
import com.lannoria.gamelib.function.activity.ZenUrlActivity;
import com.lannoria.gamelib.function.h5game.ZenH5GameActivity;
import com.lannoria.gamelib.function.localPush.LocalPushAgent;
import com.lannoria.gamelib.function.miniapp.MiniAppInfo;
import com.lannoria.gamelib.function.miniapp.MiniAppManager;
import com.lannoria.gamelib.function.orientation.IScreenOrientationListener;
import com.lannoria.gamelib.function.orientation.ZG_OrientationEventListener;
import com.lannoria.gamelib.function.shake.IOpenShakeCallback;
import com.lannoria.gamelib.function.shake.Shake;
import com.lannoria.gamelib.function.signalStrength.IGetsignalStrengthCallBack;
import com.lannoria.gamelib.function.signalStrength.NetUtils;
import com.lannoria.gamelib.function.signalStrength.ZGSignalStrength;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkAnalytics;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkScanCrossing;
import com.lannoria.gamelib.utils.AvatarHelper;
import com.lannoria.gamelib.utils.GameSdkHelper;
import com.lannoria.gamelib.utils.VersionUtils;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.pay.ICustomPayUI;
import com.lannoria.plugin.zgads.IAdCallBack;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGPlayerInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.JSONUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game asks of the SDK: the start steps queued on mSequHandler, login, pay, switch
 * account, and the actions of JNIDefine's table. Answers that come later go back through the
 * GameEngine: login, pay and switch results with a ZGErrorCode's code (1 is success), everything
 * else as an event whose data is {"code": .., "data": ..}.
 */
@Keep
public class PlatEX {

    private static final String TAG = "PlatEX";

    /** 2 is Unity; set by the engine when it is made. */
    public static int GameEngine = 0;

    /**
     * Message ids handled by mSequHandler; any other id is ignored.
     */
    public static final int MSG_INIT_SDK = 3;
    public static final int MSG_INIT_PLUGIN = 9;
    public static final int MSG_PROTOCOL = 13;

    /** Event ids that are not actions. */
    public static final int EVENT_INIT = 1000;
    /**
     * Like EVENT_INIT, these ids lie above every JNIDefine action id (1 to 70), so events from
     * actions never share an id with these.
     */
    public static final int EVENT_PROTOCOL = 1001;
    public static final int EVENT_CUSTOM_PAY_UI = 1002;
    public static final int EVENT_AVATAR = 1003;

    /**
     * onActivityResult acts only on these three codes and hands them all to AvatarHelper.
     */
    public static final int REQ_AVATAR_CAPTURE = 0x5a01;
    public static final int REQ_AVATAR_CROP = 0x5a02;
    public static final int REQ_AVATAR_PICK = 0x5a03;

    /**
     * Static state shared by every call: the loading view from initSdk until hideLoading, the
     * shake and orientation listener from their start action to their stop action.
     */
    private static View sLoadingView;
    private static Shake sShake;
    private static IScreenOrientationListener sOrientationListener;

    /** The start steps, in the order the engine queues them. */
    public static Handler mSequHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Looked up when the message runs, not when it is sent, so it follows whichever
            // GameSDKJava instance is current then; it may be null.
            Activity activity = getActivity();
            switch (msg.what) {
                case MSG_INIT_SDK:
                    initSdk(activity);
                    break;
                case MSG_INIT_PLUGIN:
                    // With no activity yet, plugin start is skipped and the message is not
                    // retried.
                    if (activity != null) {
                        GameSdkHelper.initForPlugin(activity);
                    }
                    break;
                case MSG_PROTOCOL:
                    // The sender must put the protocol String in msg.obj.
                    ProtocolDispatcher.handleProtocol(activity, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private static Activity getActivity() {
        GameSDKJava sdk = GameSDKJava.getInstance();
        return sdk == null ? null : sdk.getActivity();
    }

    private static GameEngine getEngine() {
        GameSDKJava sdk = GameSDKJava.getInstance();
        return sdk == null ? null : sdk.getGameEngine();
    }

    private static Activity asActivity(Context context) {
        // A non-Activity context, such as the application, is swapped for the current game
        // activity, which can be null.
        return context instanceof Activity ? (Activity) context : getActivity();
    }

    /** Shows the engine's loading view over the game while the SDK starts. */
    private static void initSdk(Activity activity) {
        GameSDKJava sdk = GameSDKJava.getInstance();
        GameEngine engine = getEngine();
        // The loading view is added at most once. A repeat MSG_INIT_SDK while it is shown keeps
        // the existing view, and with no frame or engine there is no view, though init still runs.
        if (sdk != null && engine != null && sdk.getFrameLayout() != null && sLoadingView == null) {
            // Inflated with the frame as parent for its layout params but not attached, then added
            // by hand.
            sLoadingView = LayoutInflater.from(activity).inflate(engine.getDialogResID(), sdk.getFrameLayout(), false);
            sdk.getFrameLayout().addView(sLoadingView);
        }
        ZGSDK.getInstance().init(activity, new IZGCallback() {
            @Override
            public void onFinished(String data) {
                // hideLoading only posts the removal, so the engine gets EVENT_INIT before the
                // view actually leaves the frame.
                hideLoading();
                sendEvent(EVENT_INIT, ZGErrorCode.SUCCEED, data);
            }

            @Override
            public void onError(ZGErrorCode code, String msg) {
                hideLoading();
                sendEvent(EVENT_INIT, code, msg);
            }
        });
    }

    private static void hideLoading() {
        // Posting keeps the view change on the main looper, whatever thread the init callback runs
        // on.
        mSequHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parent check skips removal when the view was never attached or is already
                // gone; sLoadingView is cleared either way, so a later initSdk can add a new one.
                if (sLoadingView != null && sLoadingView.getParent() instanceof FrameLayout) {
                    ((FrameLayout) sLoadingView.getParent()).removeView(sLoadingView);
                }
                sLoadingView = null;
            }
        });
    }

    /** An event to the game: {"code": code, "data": data}. */
    public static void sendEvent(int eventId, ZGErrorCode code, String data) {
        GameEngine engine = getEngine();
        // With no engine the event is logged and dropped; nothing queues it for later.
        if (engine == null) {
            ZGLog.e(TAG, "no engine for event " + eventId);
            return;
        }
        // Example: SUCCEED with data "ok" gives {"code":1,"data":"ok"}. A null data leaves the
        // data key out, because JSONObject.put with a null value removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code.getCode());
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Delivered on the calling thread, which for SDK callbacks is the thread they answer on.
        engine.engineOnEvent(eventId, json.toString());
    }

    /** A callback that answers the game with an event of the given id. */
    private static IZGCallback eventCallback(final int eventId) {
        // Every deferred action answer uses this, so the game matches answers only by event id;
        // two pending calls to one action yield events with the same id.
        return new IZGCallback() {
            @Override
            public void onFinished(String data) {
                sendEvent(eventId, ZGErrorCode.SUCCEED, data);
            }

            @Override
            public void onError(ZGErrorCode code, String msg) {
                sendEvent(eventId, code, msg);
            }
        };
    }

    private static JSONObject toJson(String json) {
        // When string2JSON gives null, an empty object stands in, so callers' opt reads return
        // their defaults.
        JSONObject object = JSONUtils.string2JSON(json);
        return object == null ? new JSONObject() : object;
    }

    // ---------------------------------------------------------------- login, pay, switch account

    /** positive: the game asked for the login itself (not a login the SDK started). */
    public static void login(Context context, boolean positive) {
        JSONObject extInfo = new JSONObject();
        try {
            // The only login option sent; it reaches the SDK in extInfo.
            extInfo.put("positive_scene", positive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // engineCallback(false) routes the result to onLoginBack; switchAccount's true routes it
        // to onSwitchAccountBack.
        ZGSDK.getInstance().login(context, engineCallback(false), extInfo);
    }

    public static void switchAccount(Context context) {
        ZGSDK.getInstance().switchAccount(context, engineCallback(true));
    }

    /** A callback that hands a login (or switch-account) result to the engine with its code. */
    private static IZGCallback engineCallback(final boolean switchAccount) {
        return new IZGCallback() {
            @Override
            public void onFinished(String data) {
                back(ZGErrorCode.SUCCEED, data);
            }

            @Override
            public void onError(ZGErrorCode code, String msg) {
                back(code, msg);
            }

            private void back(ZGErrorCode code, String data) {
                GameEngine engine = getEngine();
                // Unlike sendEvent, a result with no engine is dropped without a log line.
                if (engine == null) {
                    return;
                }
                if (switchAccount) {
                    engine.onSwitchAccountBack(code.getCode(), data);
                } else {
                    engine.onLoginBack(code.getCode(), data);
                }
            }
        };
    }

    /**
     * json is the game's pay info (PayInfo's keys). With without_ui the game shows the pay types
     * itself: they come as an EVENT_CUSTOM_PAY_UI event and the game answers with payByOrder or
     * payByOrderCancer.
     */
    public static void pay(Context context, String json) {
        JSONObject object = JSONUtils.string2JSON(json);
        // Pay JSON that doesn't parse fails at once with PAY_ERROR and the raw text as the
        // message, never reaching the SDK.
        if (object == null) {
            notifyPayResult(context, ZGErrorCode.PAY_ERROR.getCode(), json);
            return;
        }
        // Gson fills PayInfo from the keys it knows and ignores the rest; those still reach the
        // SDK as extras in toZGPayInfo.
        PayInfo cpPayInfo = new Gson().fromJson(object.toString(), PayInfo.class);
        // the product as the game gave it; an offline pay type keeps it under its paymentId
        // (SDKPayHelper.saveProductInfo) and the next start asks for it (ZGSDK.checkPayResult)
        context.getSharedPreferences("ZG_PAY_PRODUCT_JSON", Context.MODE_PRIVATE).edit()
                .putString("zg_productJson", json).commit();
        ICustomPayUI customPayUI = null;
        // Without without_ui, customPayUI stays null and the SDK shows its own pay-type choice.
        if (cpPayInfo.isWithoutUi()) {
            customPayUI = new ICustomPayUI() {
                @Override
                public void onShow(String paymentId, JSONObject payTypes) {
                    // Example event data: {"paymentId":"P1","payTypes":{...}}, sent under
                    // EVENT_CUSTOM_PAY_UI with code SUCCEED.
                    JSONObject data = new JSONObject();
                    try {
                        data.put("paymentId", paymentId);
                        data.put("payTypes", payTypes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendEvent(EVENT_CUSTOM_PAY_UI, ZGErrorCode.SUCCEED, data.toString());
                }
            };
        }
        ZGSDKForLannoRia.pay(context, new IZGCallback() {
            @Override
            public void onFinished(String data) {
                // null is passed as the context because notifyPayResult never reads it.
                notifyPayResult(null, ZGErrorCode.SUCCEED.getCode(), data);
            }

            @Override
            public void onError(ZGErrorCode code, String msg) {
                notifyPayResult(null, code.getCode(), msg);
            }
        }, toZGPayInfo(object, cpPayInfo), customPayUI);
    }

    /** The game's pay JSON as the SDK's order: typed fields from PayInfo, every key as an extra. */
    private static ZGPayInfo toZGPayInfo(JSONObject json, PayInfo cpPayInfo) {
        ZGPayInfo payInfo = new ZGPayInfo();
        payInfo.setPrice(String.valueOf(cpPayInfo.getPrice()));
        payInfo.setGoodsname(cpPayInfo.getGoodsname());
        payInfo.setGoodsdesc(cpPayInfo.getGoodsdesc());
        payInfo.setCount(cpPayInfo.getGoodscount());
        // Every top-level key of the game's JSON is copied as an extra; itemId and itemNum are
        // then added from PayInfo's goodsid and goodscount as text.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            payInfo.addExtraKV(key, json.opt(key));
        }
        payInfo.addExtraKV("itemId", String.valueOf(cpPayInfo.getGoodsid()));
        payInfo.addExtraKV("itemNum", String.valueOf(cpPayInfo.getGoodscount()));
        // gameId comes from the build info only when the game gave none, and chargeGameId then
        // copies whatever gameId ended up as: no keys and game id 7 give gameId 7 and chargeGameId
        // 7.
        if (!payInfo.getExtra().containsKey("gameId")) {
            payInfo.addExtraKV("gameId", GameSDKJava.sGameBaseInfo.getGameId());
        }
        if (!payInfo.getExtra().containsKey("chargeGameId")) {
            payInfo.addExtraKV("chargeGameId", payInfo.getExtra().get("gameId"));
        }
        return payInfo;
    }

    /** A pay result for the game; also how ZGSDK delivers an order found paid at the next start. */
    public static void notifyPayResult(Context context, int code, String data) {
        GameEngine engine = getEngine();
        if (engine != null) {
            // The raw numeric code goes to the engine; success is ZGErrorCode.SUCCEED's code.
            engine.onPayBack(code, data);
        } else {
            ZGLog.e(TAG, "pay result with no engine: " + code + " " + data);
        }
    }

    /** Activity results this class asked for (the avatar). */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so results meant for other screens pass through.
        if (requestCode == REQ_AVATAR_CAPTURE || requestCode == REQ_AVATAR_CROP || requestCode == REQ_AVATAR_PICK) {
            AvatarHelper.onActivityResult(activity, requestCode, resultCode, data,
                    REQ_AVATAR_CAPTURE, REQ_AVATAR_CROP, REQ_AVATAR_PICK, new AvatarHelper.AvatarCallback() {
                        @Override
                        public void onSubmit(File avatar, JSONObject response) {
                            // The server's response is sent when there is one; otherwise the
                            // avatar file's local path.
                            sendEvent(EVENT_AVATAR, ZGErrorCode.SUCCEED,
                                    response == null ? avatar.getAbsolutePath() : response.toString());
                        }
                    });
        }
    }

    // ---------------------------------------------------------------- actions: ZGSDK

    public static String logout(Context context, String json) {
        // Returns at once; the logout result arrives later as event ACTION_LOGOUT.
        ZGSDK.getInstance().logout(context, eventCallback(JNIDefine.ACTION_LOGOUT));
        return "";
    }

    /** {"isGameExit": bool}; answers whether an SDK takes over the exit dialog. */
    public static String exit(Context context, String json) {
        // Missing or unparsable JSON makes isGameExit false.
        return String.valueOf(ZGSDK.getInstance().exit(context, toJson(json).optBoolean("isGameExit")));
    }

    public static String andGameExit(Context context, String json) {
        return String.valueOf(ZGSDK.getInstance().andGameExit(context));
    }

    /** json holds ZGPlayerInfo's fields (roleId, roleName, roleLevel, serverId, serverName). */
    public static String submitPlayerInfo(Context context, String json) {
        // Empty or unparsable JSON still gives a ZGPlayerInfo with default fields, not null.
        ZGPlayerInfo playerInfo = new Gson().fromJson(toJson(json).toString(), ZGPlayerInfo.class);
        ZGSDK.getInstance().submitPlayerInfo(playerInfo, eventCallback(JNIDefine.ACTION_SUBMIT_PLAYER_INFO));
        return "";
    }

    public static String isSupportSwitchAccount(Context context, String json) {
        return String.valueOf(ZGSDK.getInstance().isSupportSwitchAccount());
    }

    public static String getZGSDKVersion(Context context, String json) {
        return String.valueOf(ZGSDK.getInstance().getZGSDKVersion());
    }

    // ---------------------------------------------------------------- actions: account and bind

    public static String checkBindStatu(Context context, String json) {
        return ZGSDKForLannoRia.checkBindStatu(context, toJson(json));
    }

    public static String bindThirdUid(Context context, String json) {
        ZGSDKForLannoRia.bindThirdUid(context, eventCallback(JNIDefine.ACTION_BIND_THIRD_UID), json);
        return "";
    }

    public static String weChatBind(Context context, String json) {
        ZGSDKForLannoRia.weChatBind(context, eventCallback(JNIDefine.ACTION_WECHAT_BIND), toJson(json));
        return "";
    }

    public static String weChatLogin(Context context, String json) {
        ZGSDKForLannoRia.weChatLogin(context, eventCallback(JNIDefine.ACTION_WECHAT_LOGIN), toJson(json));
        return "";
    }

    public static String showRealNameDialog(Context context, String json) {
        ZGSDKForLannoRia.showRealNameDialog(context, json, eventCallback(JNIDefine.ACTION_SHOW_REAL_NAME_DIALOG));
        return "";
    }

    public static String getSupportAccountSwitch(Context context, String json) {
        String ret = ZGSDKForLannoRia.getSupportAccountSwitch(context, json);
        return ret == null ? "" : ret;
    }

    public static String getSaveUserInfo(Context context, String json) {
        return ZGSDKForLannoRia.getSaveUserInfo(context);
    }

    /** {"sdkName": the plugin (default: sdk_default), "isLaunchForum": bool}. */
    public static String launchGameCenter(Context context, String json) {
        JSONObject object = toJson(json);
        // With no sdkName the current login SDK is used; the whole JSON, sdkName included, goes on
        // as the extra string.
        String sdkName = object.optString("sdkName", ZGSDKForLannoRia.getLoginSdk());
        ZGSDKForLannoRia.launchGameCenter(asActivity(context), sdkName, object.toString());
        return "";
    }

    public static String platformLogout(Context context, String json) {
        ZGSDKForLannoRia.logout(context, json);
        return "";
    }

    // ---------------------------------------------------------------- actions: pay

    /** {"order": paymentId, "pay_name": pay type}: the game's choice after EVENT_CUSTOM_PAY_UI. */
    public static String payByOrder(Context context, String json) {
        ZGSDKForLannoRia.payByOrder(json);
        return "";
    }

    /** {"order": paymentId}. */
    public static String payByOrderCancer(Context context, String json) {
        // Only the order id is passed; a missing key gives an empty id.
        ZGSDKForLannoRia.payByOrderCancer(toJson(json).optString("order"));
        return "";
    }

    public static String gameReportPay(Context context, String json) {
        ZGSDKForLannoRia.gameReportPay(json);
        return "";
    }

    public static String getSupportPayList(Context context, String json) {
        return ZGSDKForLannoRia.getSupportPayList();
    }

    public static String getPayDefault(Context context, String json) {
        return ZGSDKForLannoRia.getPayDefault();
    }

    public static String getPaySupport(Context context, String json) {
        return ZGSDKForLannoRia.getPaySupport();
    }

    public static String hasAndGame(Context context, String json) {
        return String.valueOf(ZGSDKForLannoRia.hasAndGame());
    }

    // ---------------------------------------------------------------- actions: ads

    private static IAdCallBack adCallback(final int eventId) {
        // The outer code is always SUCCEED; the ad's own outcome is in data.result.
        return new IAdCallBack() {
            @Override
            public void onFinish(int result, int adType, JSONObject gameExtra, Object info) {
                JSONObject data = new JSONObject();
                try {
                    data.put("result", result);
                    data.put("adType", adType);
                    // putOpt skips null values, so a missing gameExtra or info just leaves its key
                    // out.
                    data.putOpt("gameExtra", gameExtra);
                    data.putOpt("info", info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendEvent(eventId, ZGErrorCode.SUCCEED, data.toString());
            }
        };
    }

    public static String displayAd(Context context, String json) {
        // Ad calls need an activity, so a non-Activity context is swapped for the game activity.
        ZGSDKForLannoRia.displayAd(asActivity(context), toJson(json), adCallback(JNIDefine.ACTION_DISPLAY_AD));
        return "";
    }

    public static String checkAdState(Context context, String json) {
        ZGSDKForLannoRia.checkAdState(asActivity(context), toJson(json), adCallback(JNIDefine.ACTION_CHECK_AD_STATE));
        return "";
    }

    public static String removeAd(Context context, String json) {
        ZGSDKForLannoRia.removeAd(asActivity(context), toJson(json), adCallback(JNIDefine.ACTION_REMOVE_AD));
        return "";
    }

    public static String getAdsName(Context context, String json) {
        String name = ZGSDKForLannoRia.getAdsName();
        return name == null ? "" : name;
    }

    public static String getAdInfo(Context context, String json) {
        return ZGSDKForLannoRia.getAdInfo(context, json);
    }

    // ---------------------------------------------------------------- actions: report, update, patch, ...

    /** {"isPay": bool, ...}: the whole JSON is the report. */
    public static String reportBehavior(Context context, String json) {
        // isPay is read from the JSON, but the unparsed text is what gets reported.
        ZGSDKForLannoRia.reportBehavior(toJson(json).optBoolean("isPay"), json,
                eventCallback(JNIDefine.ACTION_REPORT_BEHAVIOR));
        return "";
    }

    public static String checkApkUpdate(Context context, String json) {
        ZGSDKForLannoRia.checkApkUpdate(asActivity(context), eventCallback(JNIDefine.ACTION_CHECK_APK_UPDATE));
        return "";
    }

    /** {"oldApkPath", "oldApkTag", "patchPath", "newApkPath"}. */
    public static String doPatch(Context context, String json) {
        JSONObject object = toJson(json);
        ZGSDKForLannoRia.doPatch(object.optString("oldApkPath"), object.optString("oldApkTag"),
                object.optString("patchPath"), object.optString("newApkPath"),
                eventCallback(JNIDefine.ACTION_DO_PATCH));
        return "";
    }

    public static String showCustomerServicePage(Context context, String json) {
        ZGSDKForLannoRia.showCustomerServicePage(context);
        return "";
    }

    /** {"apiKey": the mini app's info URL}; the info (MiniAppInfo's fields) is kept by its path. */
    public static String getMiniAppInfo(Context context, String json) {
        final IZGCallback callback = eventCallback(JNIDefine.ACTION_GET_MINI_APP_INFO);
        // Wraps the event callback so a successful answer is first kept in MiniAppManager under
        // its path; an answer that isn't JSON is still passed to the game.
        ZGSDKForLannoRia.getMiniAppInfo(toJson(json).optString("apiKey"), new IZGCallback() {
            @Override
            public void onFinished(String data) {
                JSONObject object = JSONUtils.string2JSON(data);
                if (object != null) {
                    MiniAppInfo info = new Gson().fromJson(object.toString(), MiniAppInfo.class);
                    MiniAppManager.getInstance().putMiniAppInfo(info.getPath(), info);
                }
                callback.onFinished(data);
            }

            @Override
            public void onError(ZGErrorCode code, String msg) {
                callback.onError(code, msg);
            }
        });
        return "";
    }

    /** {"data", "path", "wgData"}; with no data the kept info of the path; with no path the mini app's start page. */
    public static String startMiniApp(Context context, String json) {
        JSONObject object = toJson(json);
        if (object.has("path")) {
            MiniAppInfo info = MiniAppManager.getInstance().getMiniAppInfo(object.optString("path"));
            // An explicit data value wins; without it the info kept for that path is sent as JSON,
            // or "" when none was kept.
            ZGSDKForLannoRia.startMiniApp(context, object.optString("data", info == null ? "" : new Gson().toJson(info)), object.optString("path"),
                    object.optString("wgData"), eventCallback(JNIDefine.ACTION_START_MINI_APP));
        } else {
            ZGSDKForLannoRia.startMiniApp(context, eventCallback(JNIDefine.ACTION_START_MINI_APP));
        }
        return "";
    }

    public static String doShare(Context context, String json) {
        ZGSDKForLannoRia.doShare(context, json, eventCallback(JNIDefine.ACTION_DO_SHARE));
        return "";
    }

    public static String getLoginSdk(Context context, String json) {
        return ZGSDKForLannoRia.getLoginSdk();
    }

    // ---------------------------------------------------------------- actions: device functions

    public static String pushMsg(Context context, String json) {
        LocalPushAgent.getInstance().pushMsg(context, json);
        return "";
    }

    public static String cancelPush(Context context, String json) {
        LocalPushAgent.getInstance().cancelPush(context, json);
        return "";
    }

    /** Each shake comes as an event: "1", or "0" when there is no sensor. */
    public static String startShake(Context context, String json) {
        // One Shake serves repeated starts, and each of its callbacks becomes an
        // ACTION_START_SHAKE event, so events keep arriving until stopShake.
        if (sShake == null) {
            sShake = new Shake(context, new IOpenShakeCallback() {
                @Override
                public void callback(String data) {
                    sendEvent(JNIDefine.ACTION_START_SHAKE, ZGErrorCode.SUCCEED, data);
                }
            });
        }
        sShake.start();
        return "";
    }

    public static String stopShake(Context context, String json) {
        if (sShake != null) {
            sShake.stop();
            // Cleared so the next startShake builds a new Shake with the context of that call.
            sShake = null;
        }
        return "";
    }

    /** Each change of the screen's direction (1..4) comes as an event. */
    public static String registOrientation(Context context, String json) {
        // While a listener is registered, another registration does nothing, so the game never
        // gets doubled events.
        if (sOrientationListener == null) {
            sOrientationListener = new IScreenOrientationListener() {
                @Override
                public void onScreenOrientaionChanged(int orientation) {
                    sendEvent(JNIDefine.ACTION_REGIST_ORIENTATION, ZGErrorCode.SUCCEED, String.valueOf(orientation));
                }
            };
            ZG_OrientationEventListener.getInstance().registListener(sOrientationListener);
        }
        return "";
    }

    public static String unRegistOrientation(Context context, String json) {
        if (sOrientationListener != null) {
            ZG_OrientationEventListener.getInstance().unRegistListener(sOrientationListener);
            sOrientationListener = null;
        }
        return "";
    }

    public static String getSignalStrength(Context context, String json) {
        ZGSignalStrength.getsInstance().getSignalStrength(new IGetsignalStrengthCallBack() {
            @Override
            public void onEvent(JSONObject data) {
                // String.valueOf turns a null result into the text "null" rather than failing.
                sendEvent(JNIDefine.ACTION_GET_SIGNAL_STRENGTH, ZGErrorCode.SUCCEED, String.valueOf(data));
            }
        });
        return "";
    }

    /** 1 none, 2 Wi-Fi, 3 2G, 4 3G, 5 4G. */
    public static String getNetworkType(Context context, String json) {
        return String.valueOf(NetUtils.getNetworkType(context));
    }

    /**
     * {"type": "capture" or "pick"}: the picture is cropped, uploaded as the user's icon, and
     * answered as an EVENT_AVATAR event.
     */
    public static String pickAvatar(Context context, String json) {
        Activity activity = asActivity(context);
        if (activity == null) {
            return "";
        }
        // Any type but "capture", including none, opens the gallery picker.
        if ("capture".equals(toJson(json).optString("type"))) {
            File capture = new File(com.lannoria.gamelib.basic.PathManager.getInstance().getExternalDir(),
                    AvatarHelper.AVATAR_CAPTURE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into the capture file through AvatarHelper's URI; the
            // write-permission flag lets the camera app write there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AvatarHelper.getCaptureUri(activity, capture));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQ_AVATAR_CAPTURE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQ_AVATAR_PICK);
        }
        return "";
    }

    /** json is ZGFitWebView's payload; the page is laid over the game's frame. */
    public static String showWebView(Context context, final String json) {
        final GameSDKJava sdk = GameSDKJava.getInstance();
        if (sdk == null) {
            return "";
        }
        // Posted so the view is built on the main looper; sdk is captured now, so a later
        // GameSDKJava instance doesn't change where it goes.
        mSequHandler.post(new Runnable() {
            @Override
            public void run() {
                ZGFitWebView.show(sdk.getActivity(), sdk.getFrameLayout(), toJson(json));
            }
        });
        return "";
    }

    public static String removeWebView(Context context, String json) {
        final GameSDKJava sdk = GameSDKJava.getInstance();
        if (sdk == null) {
            return "";
        }
        mSequHandler.post(new Runnable() {
            @Override
            public void run() {
                ZGFitWebView.remove(sdk.getFrameLayout());
            }
        });
        return "";
    }

    /**
     * {"h5_game_url", "h5_type", "intermodal_game", "game_orientation", "game_id",
     * "game_version"}; the logged-in user goes along.
     */
    public static String startH5Game(Context context, String json) {
        JSONObject object = toJson(json);
        Intent intent = new Intent(context, ZenH5GameActivity.class);
        intent.putExtra("h5_game_url", object.optString("h5_game_url"));
        // h5_type and intermodal_game default to 1; game_id and game_version default to 0 when
        // missing.
        intent.putExtra("h5_type", object.optInt("h5_type", 1));
        intent.putExtra("intermodal_game", object.optInt("intermodal_game", 1));
        intent.putExtra("game_orientation", object.optString("game_orientation", GameSDKJava.sGameBaseInfo.getOrientation()));
        intent.putExtra("game_id", object.optInt("game_id"));
        intent.putExtra("game_version", object.optInt("game_version"));
        ZGUserInfo userInfo = ZGSDK.getInstance().getUserInfo();
        // With no logged-in user the user extras are left out entirely.
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_info", userInfo);
            intent.putExtra("user_info_bundle", bundle);
            intent.putExtra("user_json", DevDefine.buildUserJson(context, new Gson().toJson(userInfo)));
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return "";
    }

    /** {"activityUrl", "game_orientation"}. */
    public static String startUrlActivity(Context context, String json) {
        JSONObject object = toJson(json);
        Intent intent = new Intent(context, ZenUrlActivity.class);
        intent.putExtra("activityUrl", object.optString("activityUrl"));
        intent.putExtra("game_orientation", object.optString("game_orientation", GameSDKJava.sGameBaseInfo.getOrientation()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return "";
    }

    /** {"id", "label" (optional), "map" (optional object of strings)} to every analytics plugin. */
    public static String analyticsEvent(Context context, String json) {
        JSONObject object = toJson(json);
        String id = object.optString("id");
        // A null fallback keeps "no label" apart from an empty label; together with the map's
        // presence it picks one of four onEvent forms.
        String label = object.optString("label", null);
        JSONObject map = object.optJSONObject("map");
        if (map != null) {
            HashMap<String, String> values = new HashMap<String, String>();
            for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                String key = it.next();
                // Every map value is turned into text, e.g. 3 becomes "3".
                values.put(key, map.optString(key));
            }
            if (label == null) {
                ThirdSdkAnalytics.getInstance().onEvent(context, id, values);
            } else {
                ThirdSdkAnalytics.getInstance().onEvent(context, id, label, values);
            }
        } else if (label == null) {
            ThirdSdkAnalytics.getInstance().onEvent(context, id);
        } else {
            ThirdSdkAnalytics.getInstance().onEvent(context, id, label);
        }
        return "";
    }

    /** {"state": "start", "finish" or "fail", "name"}. */
    public static String analyticsLevel(Context context, String json) {
        JSONObject object = toJson(json);
        String name = object.optString("name");
        String state = object.optString("state");
        // Any other state, including none, does nothing.
        if ("start".equals(state)) {
            ThirdSdkAnalytics.getInstance().startLevel(name);
        } else if ("finish".equals(state)) {
            ThirdSdkAnalytics.getInstance().finishLevel(name);
        } else if ("fail".equals(state)) {
            ThirdSdkAnalytics.getInstance().failLevel(name);
        }
        return "";
    }

    /** {"style": int}: the scan plugin's scanner. */
    public static String scan(Context context, String json) {
        // A new scan plugin object for each call; a missing style reads as 0.
        new ThirdSdkScanCrossing().scan(context, toJson(json).optInt("style"));
        return "";
    }

    /** The installed non-system apps as a JSON array. */
    public static String getAppList(Context context, String json) {
        List<IAppInfo> apps = PackageInfoTools.getAppList(context);
        JSONArray array = new JSONArray();
        if (apps != null) {
            for (IAppInfo app : apps) {
                try {
                    // Each app goes through Gson and back into a JSONObject; one that fails to
                    // parse is skipped and the rest are still listed.
                    array.put(new JSONObject(new Gson().toJson(app)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    /**
     * {"gameId" (default: this game), "obbPath" (optional)}: the versions of the build, of
     * assets/Config.txt, of the last update and of the OBB's Config.txt (0 when there is none).
     */
    public static String getGameVersion(Context context, String json) {
        JSONObject object = toJson(json);
        int gameId = object.optInt("gameId", GameSDKJava.sGameBaseInfo.getGameId());
        String obbPath = object.optString("obbPath");
        JSONObject ret = new JSONObject();
        try {
            ret.put("version", GameSDKJava.sGameBaseInfo.getGameVersion());
            ret.put("defaultVersion", VersionUtils.getDefaultVersion(context, gameId));
            ret.put("updateVersion", VersionUtils.getUpdateVersion(gameId));
            // Without obbPath the external version is 0 and no file is read.
            ret.put("externalVersion", TextUtils.isEmpty(obbPath) ? 0 : VersionUtils.getExternalVersion(new File(obbPath)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * {"url", "path" (optional file), "contentType", "params" (object)}: a multipart POST; answers
     * the server's reply, or "" when it fails.
     */
    public static String uploadFile(Context context, String json) {
        JSONObject object = toJson(json);
        String path = object.optString("path");
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONObject map = object.optJSONObject("params");
        // Loops only when params is a JSON object; values keep their JSON types in the map.
        for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            params.put(key, map.opt(key));
        }
        // An empty path uploads the params with no file; the reply comes straight back as this
        // call's return value, not as an event.
        String ret = FileUpload.uploadFile(object.optString("url"), TextUtils.isEmpty(path) ? null : new File(path),
                object.optString("contentType"), params);
        return ret == null ? "" : ret;
    }

    /** {"address", "text"}: an SMS through the SIM in use. */
    public static String sendSms(Context context, String json) {
        JSONObject object = toJson(json);
        // Returns "" at once; no outcome of the send reaches the game.
        SendMessageUtil.checkVersionAndSendSms(context, object.optString("address"), object.optString("text"), null, null);
        return "";
    }

    /** The game's user JSON with the device's imei added. */
    public static String buildUserJson(Context context, String json) {
        String ret = DevDefine.buildUserJson(context, json);
        return ret == null ? "" : ret;
    }
}
