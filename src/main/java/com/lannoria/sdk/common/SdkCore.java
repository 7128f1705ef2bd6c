/*
 * Holds the SDK-wide state that init builds (parsed config, game type and an extra-data map) and
 * gates login and pay on it. init parses the JSON into config and extData, resolves the game type,
 * migrates stored account data, and only then sets initialized. login and pay refuse to run before
 * that. login and openContainerWithCallback wrap the caller's callback so that, when config asks
 * for identity checks and the user has none, a real-name step runs before success is reported. pay
 * asks the server for pay types and opens the pay dialog with them.
 */
package com.lannoria.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.copy.nostra13.universalimageloader.core.ImageLoader;
import com.copy.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkCallback;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.LannoRiaErrorCode;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.pay.PayListResponse;
import com.lannoria.sdk.ui.ContainerActivity;
import com.lannoria.sdk.ui.PayCenterDialog;
import com.lannoria.sdk.web.WebAccountApi;
import com.lannoria.sdk.web.WebCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.log.ZGLog;
import com.melrevo.net.NetworkManager;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.FileUtils;
import com.melrevo.utils.esp.ExtSPFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 共用逻辑
 *
 */
public class SdkCore {
    /**
     * Intent extra under which openContainerWithCallback hands ContainerActivity the id of the
     * registered callback.
     */
    public static final String CALLBACK_ID_KEY = "callback_id";

    /**
     * Built by Gson in parseInitConfig and null if that parse threw; getConfig fills it with a
     * default object, after which the null checks in this class see that default instead.
     */
    private LannoRiaConfig config;

    /**
     * Set only as the last step of init; login and pay check it first.
     */
    private boolean initialized;

    /**
     * Recent account chosen by login; its first two entries are passed to AccountManager.login.
     */
    private String[] accountArgs;

    /**
     * Filled by parseInitConfig and putExtData; getExtData returns this same map, so callers'
     * changes land here.
     */
    private Map<String, Object> extData = new HashMap<>();


    /**
     * Read from "game_type" in init and also used as the prefix of the legacy file names during
     * migration.
     */
    private String gameType;

    /**
     * Falls back to "365you" when init has not run or left the type empty. This is the same
     * default init stores.
     */
    public String getGameType() {
        if (!TextUtils.isEmpty(gameType))
            return gameType;
        return "365you";
    }

    /**
     * Lazily creates a default config so callers never get null.
     */
    public LannoRiaConfig getConfig() {
        if (config == null) {
            config = new LannoRiaConfig();
        }
        return config;
    }

    /**
     * 通过 activity 打开 Container，然后获取后者的结果
     */
    public void openContainerWithCallback(final Activity activity, final SdkCallback callback) {
        // Wraps the caller's callback: failure, error and cancel pass straight through, while
        // success may first go through real-name verification.
        final SdkCallback cb = new SdkCallback() {
            @Override
            public void onSuccess(final Object data) {
                // Success goes through unchanged when there is no config, idVerify is 0 or the
                // user is already marked real-named; otherwise verification runs first.
                if (config == null || config.getIdVerify() == 0 || ZGSDK.getInstance().getUserInfo().getmHasRealName() != 0) {
                    callback.onSuccess(data);
                } else {
                    final SdkCallback realNameCb = new SdkCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            try {
                                // After verification succeeds, the login payload (parsed as a JSON
                                // string) gets hasRealName set to 1, e.g. "{}" becomes
                                // {"hasRealName":1}, and the user info is updated so later checks
                                // skip the step.
                                JSONObject mJsonObject = new JSONObject((String) data);
                                mJsonObject.put("hasRealName", 1);
                                ZGSDK.getInstance().getUserInfo().setmHasRealName(1);
                                callback.onSuccess(mJsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                            // Verification failure still reports the original login success with
                            // the untouched payload, so verification never blocks the caller.
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onError(LannoRiaErrorCode errorCode, Object result) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onCancel(String result) {
                            callback.onSuccess(data);
                        }
                    };

                    verifyRealName(activity, realNameCb);
                }

                SdkManager.getInstance().setDebugEnabled(true);
            }

            @Override
            public void onFailure(String data) {
                callback.onFailure(data);
            }

            @Override
            public void onError(LannoRiaErrorCode errorCode, Object data) {
                callback.onError(errorCode, data);
            }

            @Override
            public void onCancel(String msg) {
                callback.onCancel(msg);
            }
        };

        // The activity start is posted through AndroidUtils.runOnMainThread.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ContainerActivity.class);
                // the container looks the callback up again by this id
                intent.putExtra(CALLBACK_ID_KEY, CallbackRegistry.register(cb));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 登录入口
     */
    public void login(final Activity activity, final SdkCallback callback, boolean needToken) {
        // init sets initialized, so login must come after it.
        if (!initialized) {
            callback.onError(LannoRiaErrorCode.NOT_INIT, "not init");
            return;
        }

        final SdkCallback cb = new SdkCallback() {
            @Override
            public void onSuccess(final Object data) {


                // Same real-name gate as in openContainerWithCallback.
                if (config == null || config.getIdVerify() == 0 || ZGSDK.getInstance().getUserInfo().getmHasRealName() != 0) {
                    callback.onSuccess(data);
                } else {
                    final SdkCallback cb = new SdkCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                JSONObject mJsonObject = new JSONObject((String) data);
                                mJsonObject.put("hasRealName", 1);
                                ZGSDK.getInstance().getUserInfo().setmHasRealName(1);
                                callback.onSuccess(mJsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String result) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onError(LannoRiaErrorCode errorCode, Object result) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onCancel(String result) {
                            callback.onSuccess(data);
                        }
                    };

                    verifyRealName(activity, cb);
                }

                SdkManager.getInstance().setDebugEnabled(true);
            }

            @Override
            public void onFailure(String data) {
                callback.onFailure(data);
            }

            @Override
            public void onError(LannoRiaErrorCode errorCode, Object data) {
                callback.onError(errorCode, data);
            }

            @Override
            public void onCancel(String msg) {
                callback.onCancel(msg);
            }
        };

        // needToken chooses the source of the recent account: getRecentAccountFromInternal when
        // false, getRecentAccount when true.
        if (!needToken) {
            accountArgs = AccountManager.getInstance().getRecentAccountFromInternal();
        } else {
            accountArgs = AccountManager.getInstance().getRecentAccount();
        }

        // With no stored account login is called with the first flag true and no credentials;
        // otherwise the stored pair is passed with that flag false.
        if (accountArgs == null) {
            AccountManager.getInstance().login(activity, true, false, null, null, null, cb);
        } else {
            AccountManager.getInstance().login(activity, false, false, accountArgs[0], accountArgs[1], null, cb);
        }
    }

    /**
     * 支付入口 直接弹出支付弹窗
     *
     * @param activity
     * @param payInfo
     * @param callback
     */
    public void pay(final Activity activity, final ZGPayInfo payInfo, final IPluginCallback callback, final ZGPayObject zgpayObject) {
        // Rejects payment until init has run.
        if (!initialized) {
            callback.onFinished(ZGErrorCode.PAY_ERROR, activity.getResources().
                    getString(R.string.cysdk_please_init_login_firest));
            return;
        }
        if (null == activity || null == callback || null == payInfo) {
            callback.onFinished(ZGErrorCode.SDK_PAY_FAILURE, activity.getResources()
                    .getString(R.string.cysdk_pay_params_error));
            return;
        }

        // Fetches the available pay types, showing the loading text from resources while the
        // request runs.
        new WebAccountApi().requestPayTypes(payInfo, new WebCallback() {
            @Override
            public <T> void onSuccess(T data, JSONObject response) {
                PayListResponse payListResponse = (PayListResponse) data;
                // A null response, null list or empty list shows a toast and reports failure, so
                // the dialog opens only with at least one pay type.
                if (null == payListResponse ||
                        null == payListResponse.getList() ||
                        payListResponse.getList().size() < 1) {
                    showToast(activity,
                            activity.getResources().getString(R.string.cysdk_no_pay_can_use));
                    callback.onFinished(ZGErrorCode.SDK_PAY_FAILURE, activity.getResources().
                            getString(R.string.cysdk_no_pay_can_use));
                    return;
                }

                new PayCenterDialog().show(activity, callback, payInfo, (PayListResponse) data, zgpayObject);
            }

            @Override
            public void onFailure(String data) {
                callback.onFinished(ZGErrorCode.SDK_PAY_FAILURE, data);
            }
        }, activity, activity.getResources().
                getString(R.string.cysdk_loading_please_waite));
    }

    /**
     * sdk 初始化
     *
     *
     */
    public void init(final Activity activity, JSONObject jsonObject) {

        // Runs first, so config and extData are set before the log line below prints extData.
        parseInitConfig(jsonObject);

        // A missing or non-string "game_type" throws JSONException, which is ignored so the
        // default below applies.
        try {
            gameType = jsonObject.getString("game_type");
        } catch (JSONException e) {
        }

        if (TextUtils.isEmpty(gameType)) {
            gameType = "365you";
        }

        // Migration file names are derived from gameType, so it must be resolved first.
        checkPermissionAndMigrate(activity, gameType);
        ZGLog.e("sdkdebug", "mExtData：" + extData.toString());
        // Set only after the synchronous migration has finished.
        initialized = true;
    }

    /**
     * 初始化第三方库
     *
     * @param context
     */
    public void initThirdPartyLibs(Application context) {
        // init universal image loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

        // init network
        NetworkManager.getInstance().init(context);

        // init spfactory
        ExtSPFactory.getInstance().init(context);

        // init zglog
        ZGLog.initApp(context);
    }



    /**
     * When no runtime permission check is needed, or both storage permissions are granted, the
     * full migration runs; without those permissions only the internal account migration runs.
     */
    private void checkPermissionAndMigrate(final Activity activity, final String key) {
        if (!PermissionUtils.needCheckPermissions(activity)) {
            migrateLegacyPrefs(activity, key);
            return;
        }

        if (!PermissionUtils.hasPermissions(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AccountManager.getInstance().migrateLegacyAccountsInternal();
            return;
        }

        migrateLegacyPrefs(activity, key);
    }

    private void migrateLegacyPrefs(Activity activity, String key) {
        // Legacy file is "<key>_sdk.xml" in the app files directory, e.g. "365you_sdk.xml" for the
        // default game type.
        final File legacyProperties = new File(activity.getFilesDir(), key + "_sdk.xml");
        final String[] recentAccount = AccountManager.getInstance().getRecentAccount();
        // The copy happens only when no recent account exists and the legacy file is present, so
        // existing data is never overwritten; the target is prefs "<key>Game"/"<key>_sdk". Copy
        // errors are printed and migration continues.
        if (recentAccount == null && legacyProperties.exists()) {
            try {
                File recentFile = ExtSPFactory.getInstance().getSharedPrefsFile(key + "Game", key + "_sdk");
                if (!recentFile.exists()) {
                    recentFile.getParentFile().mkdirs();
                }
                FileUtils.copyFile(legacyProperties, recentFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Account migration runs whether or not the file was copied.
        AccountManager.getInstance().migrateLegacyAccounts();
    }

    /**
     * Null context or empty message is ignored; the toast is posted to the main thread.
     */
    private void showToast(final Context context, final String msg) {
        if (null == context || TextUtils.isEmpty(msg))
            return;

        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * 设置扩展数据
     */
    public void putExtData(String key, Object object) {
        extData.put(key, object);
    }

    public Map<String, Object> getExtData() {
        return extData;
    }

    /**
     * A Gson failure leaves config null, which turns the real-name gate off. The extData entries
     * are written either way, using opt defaults for missing keys: 0 for ints, "" for strings,
     * false for booleans.
     */
    private void parseInitConfig(JSONObject jsonObject) {
        try {
            config = new Gson().fromJson(jsonObject.toString(), LannoRiaConfig.class);
        } catch (Exception e) {
            config = null;
        }

        extData.put("payType", jsonObject.optInt("payType"));
        extData.put("channel", jsonObject.optString("channel"));
        extData.put("gameVersion", jsonObject.optInt("gameVersion"));
        extData.put("gameId", jsonObject.optInt("gameId"));
        extData.put("sdkVersion", jsonObject.optInt("sdk_version"));
        extData.put("appId", jsonObject.optString("app_id"));
        extData.put("customerServiceTelephone", jsonObject.optString("customer_service_telephone"));
        extData.put("supportType", jsonObject.optString("supportType"));
        extData.put("fromGameCenter", jsonObject.optBoolean("fromGameCenter"));
    }

    /**
     * Succeeds at once with a message when verification is not required or the user already has
     * it; otherwise PayCenterDialog runs the verification and reports to the callback.
     */
    public void verifyRealName(Activity activity, SdkCallback callback) {
        if (config == null || config.getIdVerify() == 0) {
            callback.onSuccess(activity.getResources().getString(R.string.cysdk_no_need_shiming));
            return;
        }

        if (ZGSDK.getInstance().getUserInfo() != null && ZGSDK.getInstance().getUserInfo().getmHasRealName() != 0) {
            callback.onSuccess(activity.getResources().getString(R.string.cysdk_user_has_shiming));
            return;
        }

        PayCenterDialog payCenterDialog = new PayCenterDialog();
        payCenterDialog.verifyRealName(activity, callback);
    }

    /**
     * True only when config exists, idVerify is non-zero, user info is present and the user is not
     * yet marked real-named.
     */
    public boolean isRealNameRequired() {
        return !(config == null || config.getIdVerify() == 0 || ZGSDK.getInstance().getUserInfo() == null || ZGSDK.getInstance().getUserInfo().getmHasRealName() != 0);
    }
}
