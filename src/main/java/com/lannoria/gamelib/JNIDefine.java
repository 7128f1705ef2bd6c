/*
 * Maps each numeric action id the engine sends to the name of a PlatEX method, through a
 * SparseArray filled once in the static initializer. Ids come in bands by area: 1–6 core SDK,
 * 10–18 account and bind, 20–26 pay, 30–34 ads, 40–48 reports and services, 50–70 device
 * functions. Gaps such as 7–9, 19, 27–29 and 47 have no entry. getMethodName is the only lookup.
 */
package com.lannoria.gamelib;

import android.util.SparseArray;

/**
 * The engine's action table: the id the game passes to action(...) and the PlatEX method it runs,
 * a public static String name(Context, String). Results that come later reach the game as an
 * event whose id is the action id.
 */
public class JNIDefine {

    // ZGSDK
    public static final int ACTION_LOGOUT = 1;
    /**
     * exit and andGameExit answer at once, with a boolean as text rather than an event.
     */
    public static final int ACTION_EXIT = 2;
    public static final int ACTION_AND_GAME_EXIT = 3;
    /**
     * submitPlayerInfo returns "" and its result arrives later as an event with id 4.
     */
    public static final int ACTION_SUBMIT_PLAYER_INFO = 4;
    public static final int ACTION_IS_SUPPORT_SWITCH_ACCOUNT = 5;
    public static final int ACTION_GET_ZGSDK_VERSION = 6;
    // ZGSDKForLannoRia: account and bind
    public static final int ACTION_CHECK_BIND_STATU = 10;
    /**
     * These three answer later as events under their own ids, 11, 12 and 13.
     */
    public static final int ACTION_BIND_THIRD_UID = 11;
    public static final int ACTION_WECHAT_BIND = 12;
    public static final int ACTION_WECHAT_LOGIN = 13;
    public static final int ACTION_SHOW_REAL_NAME_DIALOG = 14;
    public static final int ACTION_GET_SUPPORT_ACCOUNT_SWITCH = 15;
    public static final int ACTION_GET_SAVE_USER_INFO = 16;
    public static final int ACTION_LAUNCH_GAME_CENTER = 17;
    public static final int ACTION_PLATFORM_LOGOUT = 18;
    // pay
    public static final int ACTION_PAY_BY_ORDER = 20;
    /**
     * Cancels an order the game received in an EVENT_CUSTOM_PAY_UI event, identified by its
     * paymentId.
     */
    public static final int ACTION_PAY_BY_ORDER_CANCER = 21;
    public static final int ACTION_GAME_REPORT_PAY = 22;
    public static final int ACTION_GET_SUPPORT_PAY_LIST = 23;
    public static final int ACTION_GET_PAY_DEFAULT = 24;
    public static final int ACTION_GET_PAY_SUPPORT = 25;
    public static final int ACTION_HAS_AND_GAME = 26;
    // ads
    public static final int ACTION_DISPLAY_AD = 30;
    public static final int ACTION_CHECK_AD_STATE = 31;
    public static final int ACTION_REMOVE_AD = 32;
    public static final int ACTION_GET_ADS_NAME = 33;
    public static final int ACTION_GET_AD_INFO = 34;
    // report, update, patch, service, mini app, share, queries
    public static final int ACTION_REPORT_BEHAVIOR = 40;
    public static final int ACTION_CHECK_APK_UPDATE = 41;
    public static final int ACTION_DO_PATCH = 42;
    public static final int ACTION_SHOW_CUSTOMER_SERVICE_PAGE = 43;
    public static final int ACTION_GET_MINI_APP_INFO = 44;
    public static final int ACTION_START_MINI_APP = 45;
    public static final int ACTION_DO_SHARE = 46;
    /**
     * 48 comes straight after 46; no action uses 47.
     */
    public static final int ACTION_GET_LOGIN_SDK = 48;
    // device functions of this library
    public static final int ACTION_PUSH_MSG = 50;
    public static final int ACTION_CANCEL_PUSH = 51;
    /**
     * startShake keeps sending events under id 52, one per shake, until stopShake.
     */
    public static final int ACTION_START_SHAKE = 52;
    public static final int ACTION_STOP_SHAKE = 53;
    /**
     * Each later orientation change arrives as an event with id 54 until unregistered.
     */
    public static final int ACTION_REGIST_ORIENTATION = 54;
    public static final int ACTION_UNREGIST_ORIENTATION = 55;
    public static final int ACTION_GET_SIGNAL_STRENGTH = 56;
    public static final int ACTION_GET_NETWORK_TYPE = 57;
    /**
     * pickAvatar returns at once; its picture comes back as PlatEX.EVENT_AVATAR (1003), not under
     * 58.
     */
    public static final int ACTION_PICK_AVATAR = 58;
    /**
     * Both web view actions do their work on the main looper through PlatEX.mSequHandler.
     */
    public static final int ACTION_SHOW_WEB_VIEW = 59;
    public static final int ACTION_REMOVE_WEB_VIEW = 60;
    public static final int ACTION_START_H5_GAME = 61;
    public static final int ACTION_START_URL_ACTIVITY = 62;
    public static final int ACTION_ANALYTICS_EVENT = 63;
    public static final int ACTION_ANALYTICS_LEVEL = 64;
    public static final int ACTION_SCAN = 65;
    public static final int ACTION_GET_APP_LIST = 66;
    public static final int ACTION_GET_GAME_VERSION = 67;
    public static final int ACTION_BUILD_USER_JSON = 68;
    /**
     * uploadFile answers at once with the server's reply as its return value, not as an event.
     */
    public static final int ACTION_UPLOAD_FILE = 69;
    public static final int ACTION_SEND_SMS = 70;

    /**
     * Keyed by action id; written only in the static block below and only read afterwards.
     */
    private static final SparseArray<String> sMethods = new SparseArray<String>();

    static {
        // Each value must match a PlatEX method name exactly, letter case included.
        sMethods.put(ACTION_LOGOUT, "logout");
        sMethods.put(ACTION_EXIT, "exit");
        sMethods.put(ACTION_AND_GAME_EXIT, "andGameExit");
        sMethods.put(ACTION_SUBMIT_PLAYER_INFO, "submitPlayerInfo");
        sMethods.put(ACTION_IS_SUPPORT_SWITCH_ACCOUNT, "isSupportSwitchAccount");
        sMethods.put(ACTION_GET_ZGSDK_VERSION, "getZGSDKVersion");
        sMethods.put(ACTION_CHECK_BIND_STATU, "checkBindStatu");
        sMethods.put(ACTION_BIND_THIRD_UID, "bindThirdUid");
        sMethods.put(ACTION_WECHAT_BIND, "weChatBind");
        sMethods.put(ACTION_WECHAT_LOGIN, "weChatLogin");
        sMethods.put(ACTION_SHOW_REAL_NAME_DIALOG, "showRealNameDialog");
        sMethods.put(ACTION_GET_SUPPORT_ACCOUNT_SWITCH, "getSupportAccountSwitch");
        sMethods.put(ACTION_GET_SAVE_USER_INFO, "getSaveUserInfo");
        sMethods.put(ACTION_LAUNCH_GAME_CENTER, "launchGameCenter");
        sMethods.put(ACTION_PLATFORM_LOGOUT, "platformLogout");
        sMethods.put(ACTION_PAY_BY_ORDER, "payByOrder");
        sMethods.put(ACTION_PAY_BY_ORDER_CANCER, "payByOrderCancer");
        sMethods.put(ACTION_GAME_REPORT_PAY, "gameReportPay");
        sMethods.put(ACTION_GET_SUPPORT_PAY_LIST, "getSupportPayList");
        sMethods.put(ACTION_GET_PAY_DEFAULT, "getPayDefault");
        sMethods.put(ACTION_GET_PAY_SUPPORT, "getPaySupport");
        sMethods.put(ACTION_HAS_AND_GAME, "hasAndGame");
        sMethods.put(ACTION_DISPLAY_AD, "displayAd");
        sMethods.put(ACTION_CHECK_AD_STATE, "checkAdState");
        sMethods.put(ACTION_REMOVE_AD, "removeAd");
        sMethods.put(ACTION_GET_ADS_NAME, "getAdsName");
        sMethods.put(ACTION_GET_AD_INFO, "getAdInfo");
        sMethods.put(ACTION_REPORT_BEHAVIOR, "reportBehavior");
        sMethods.put(ACTION_CHECK_APK_UPDATE, "checkApkUpdate");
        sMethods.put(ACTION_DO_PATCH, "doPatch");
        sMethods.put(ACTION_SHOW_CUSTOMER_SERVICE_PAGE, "showCustomerServicePage");
        sMethods.put(ACTION_GET_MINI_APP_INFO, "getMiniAppInfo");
        sMethods.put(ACTION_START_MINI_APP, "startMiniApp");
        sMethods.put(ACTION_DO_SHARE, "doShare");
        sMethods.put(ACTION_GET_LOGIN_SDK, "getLoginSdk");
        sMethods.put(ACTION_PUSH_MSG, "pushMsg");
        sMethods.put(ACTION_CANCEL_PUSH, "cancelPush");
        sMethods.put(ACTION_START_SHAKE, "startShake");
        sMethods.put(ACTION_STOP_SHAKE, "stopShake");
        sMethods.put(ACTION_REGIST_ORIENTATION, "registOrientation");
        sMethods.put(ACTION_UNREGIST_ORIENTATION, "unRegistOrientation");
        sMethods.put(ACTION_GET_SIGNAL_STRENGTH, "getSignalStrength");
        sMethods.put(ACTION_GET_NETWORK_TYPE, "getNetworkType");
        sMethods.put(ACTION_PICK_AVATAR, "pickAvatar");
        sMethods.put(ACTION_SHOW_WEB_VIEW, "showWebView");
        sMethods.put(ACTION_REMOVE_WEB_VIEW, "removeWebView");
        sMethods.put(ACTION_START_H5_GAME, "startH5Game");
        sMethods.put(ACTION_START_URL_ACTIVITY, "startUrlActivity");
        sMethods.put(ACTION_ANALYTICS_EVENT, "analyticsEvent");
        sMethods.put(ACTION_ANALYTICS_LEVEL, "analyticsLevel");
        sMethods.put(ACTION_SCAN, "scan");
        sMethods.put(ACTION_GET_APP_LIST, "getAppList");
        sMethods.put(ACTION_GET_GAME_VERSION, "getGameVersion");
        sMethods.put(ACTION_BUILD_USER_JSON, "buildUserJson");
        sMethods.put(ACTION_UPLOAD_FILE, "uploadFile");
        sMethods.put(ACTION_SEND_SMS, "sendSms");
    }

    /** The PlatEX method for an action id, or null for an unknown id. */
    public static String getMethodName(int action) {
        // SparseArray.get yields null for a missing key, e.g. getMethodName(7) or
        // getMethodName(47).
        return sMethods.get(action);
    }
}
