/*
 * Process-wide singleton that gates SDK calls on initialization and forwards them to a single
 * SdkCore. initApp stores the context and sets the initialized flag. Until it runs, login,
 * switchAccount and verifyRealName report NOT_INIT, pay reports PAY_ERROR and needCheckRealName
 * returns false. initSdk passes init data to the core and records the current activity without
 * checking that flag. Host, debug flag and last login flag are plain state held here for other
 * code to read.
 */
package com.lannoria.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.sdk.common.SdkCore;
import com.lannoria.sdk.common.LannoRiaConfig;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class SdkManager {
    /**
     * Numeric form of VERSION_NAME, with the dots dropped: 1.02.010 reads as 102010.
     */
    public static final int VERSION_CODE = 102010;
    public static final String VERSION_NAME = "1.02.010";
    private static final String LOG_TAG = "LannoRiaSDK";
    private static SdkManager instance = null;
    private Context context;
    private SdkCore core;
    private Activity currentActivity;
    private String host;
    private boolean initialized = false;
    private boolean loginRequested = false;
    private boolean debugEnabled = false;

    private SdkManager() {
        this.core = new SdkCore();
    }

    /**
     * Synchronized so concurrent first calls still build only one instance and one SdkCore.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Does not check initialized. The callback always reports success once core.init returns.
     */
    public void initSdk(Activity activity, SdkCallback callback, JSONObject extraData) {
        this.core.init(activity, extraData);
        this.currentActivity = activity;
        callback.onSuccess("365you init finished");
    }

    /**
     * The initialized flag is set before third-party setup runs, and success is reported once that
     * setup returns.
     */
    public void initApp(Application application, SdkCallback callback) {
        this.context = application;
        this.initialized = true;
        this.core.initThirdPartyLibs(application);
        callback.onSuccess("365you initApp finished");
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDebugEnabled(boolean enable) {
        this.debugEnabled = enable;
    }

    /**
     * Lazily replaces an unset host with an empty string, so callers never get null.
     */
    public String getHost() {
        if (this.host == null) {
            this.host = "";
        }
        return this.host;
    }

    /**
     * Copies every extra-data entry into the core's ext data before logging in. Keys matching
     * gameId or gameVersion in any letter case are stored under those exact spellings. gameId
     * becomes an Integer via optInt, so "42" gives 42 and a non-numeric value gives 0; every other
     * value is stored as its string form. onlyPerms is remembered for getLoginRequested.
     */
    public void login(Activity activity, SdkCallback callback, JSONObject extraData, boolean onlyPerms) {
        if (this.initialized) {
            if (extraData != null) {
                Iterator<String> keys = extraData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.equalsIgnoreCase("gameId")) {
                        if (!key.equalsIgnoreCase("gameVersion")) {
                            this.core.putExtData(key, extraData.optString(key));
                        } else {
                            this.core.putExtData("gameVersion", extraData.optString(key));
                        }
                    } else {
                        this.core.putExtData("gameId", Integer.valueOf(extraData.optInt(key)));
                    }
                }
            }
            this.loginRequested = onlyPerms;
            this.core.login(activity, callback, onlyPerms);
            return;
        }
        callback.onError(LannoRiaErrorCode.NOT_INIT, "not init");
    }

    /**
     * Logout is not supported, so the callback always gets NO_SUPPORT.
     */
    public void logout(Activity activity, SdkCallback callback) {
        ZGLog.i("LannoRiaSDK", "logout no need");
        callback.onError(LannoRiaErrorCode.NO_SUPPORT, "logout no need");
    }

    public void pay(Activity activity, ZGPayInfo payInfo, IPluginCallback callback, ZGPayObject payObject) {
        if (this.initialized) {
            this.core.pay(activity, payInfo, callback, payObject);
        } else {
            callback.onFinished(ZGErrorCode.PAY_ERROR, "not init");
        }
    }

    /**
     * True only for exactly 11 digits: "12345678901" passes, while "1234567890" (10 digits),
     * "1234567890a" and null fail.
     */
    public boolean isValidPhoneNumber(String number) {
        return !TextUtils.isEmpty(number) && number.length() == 11 && TextUtils.isDigitsOnly(number);
    }

    public void switchAccount(Activity activity, SdkCallback callback) {
        if (this.initialized) {
            this.core.openContainerWithCallback(activity, callback);
        } else {
            callback.onError(LannoRiaErrorCode.NOT_INIT, "not init");
        }
    }

    public void verifyRealName(Activity activity, SdkCallback callback) {
        if (this.initialized) {
            this.core.verifyRealName(activity, callback);
        } else {
            callback.onError(LannoRiaErrorCode.NOT_INIT, "not init");
        }
    }

    public boolean getDebugEnabled() {
        return this.debugEnabled;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public boolean getLoginRequested() {
        return this.loginRequested;
    }

    /**
     * Returns false before initApp, so a false result also covers the not-initialized case.
     */
    public boolean needCheckRealName() {
        if (this.initialized) {
            return this.core.isRealNameRequired();
        }
        return false;
    }

    public LannoRiaConfig getConfig() {
        return this.core.getConfig();
    }

    public Context getContext() {
        return this.context;
    }

    public Map<String, Object> getExtInfo() {
        return this.core.getExtData();
    }

    /**
     * The channel reported here is the core's game type, which init sets from the game_type entry.
     */
    public String getChannel() {
        return this.core.getGameType();
    }
}
