/*
 * Serves as the base for third-party SDK adapters, supplying default IPlugin and IActivity
 * behaviour plus shared helpers for startup, login and toasts. init picks a path from the base
 * configuration and connectivity: it may first load key/value settings from a bundled properties
 * asset. It then either asks the server for init data, calls the three-argument init directly, or
 * falls back to initOffline. loginAuth sends the login request, stores the returned user on ZGSDK
 * and reports to both callbacks, while mHandler, when set, receives activity resume messages.
 */
package com.lannoria.plugin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.lannoria.common.view.ZGToast;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.define.CarrierType;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.IActivity;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPlayerInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ThirdSdkAdapter implements IPlugin, IActivity {

    public interface PlatformCallback {
        void onFinished(JSONObject result);
        void onError(String msg);
    }

    /**
     * showToast only displays a message when its type equals FLAG_SDK_SHOW_TOAST.
     */
    public static final int FLAG_SDK_SHOW_TOAST = 1;
    public static final int FLAG_SDK_ATTACH_TEXT = 2;
    public static final int ON_SDK_INIT = 1;
    /**
     * Message code that onResume sends to mHandler, with the activity as the message object.
     */
    public static final int ON_ACTIVITY_RESUME = 2;
    public static final int ON_SDK_LOGIN = 3;

    public final static int ANDROID_SDK_VERSION = 99;

    private static final String LANDSCAPE = "landscape";
    private static final String PORTRAIT = "portrait";

    protected String mSdkName = null;
    protected boolean mInitOnline = false;
    /**
     * Defaults to true; while it stays true, init never loads the offline properties asset.
     */
    protected boolean mPayOnline = true;
    protected int mType;
    protected CarrierType mCarrier;
    protected int mUmengSource;
    /**
     * Left null here; onResume forwards resume events only when a handler has been assigned.
     */
    protected Handler mHandler;
    protected String mTipsType;
    protected int mPaymentIdLength;

    //离线接入
    protected HashMap<String, String> mOfflineConfig;
	protected String screenOrientation;

    public ThirdSdkAdapter(String sdkName) {
        this.mSdkName = sdkName;
    }

    /**
     * Derives the asset name by removing underscores and lower-casing in the default locale, so an
     * mSdkName of MM_SMS gives build_mmsms.properties. If that asset cannot be read, it retries
     * with the name the SDK name adapter maps mSdkName to, when that mapping is non-empty.
     */
    protected void buildOfflineInfo(Context context) {
        if (!readOfflineFile(context, String.format("build_%s.properties", mSdkName.replace("_", "").toLowerCase(Locale.getDefault())))) {
            String realSdkName = ZGBaseConfigHelper.getInstance().getSDKNameAdapter().get(mSdkName);
            if (!TextUtils.isEmpty(realSdkName)) {
                readOfflineFile(context, String.format("build_%s.properties", realSdkName.replace("_", "").toLowerCase(Locale.getDefault())));
            }
        }
    }

    /**
     * Returns false when opening or reading the asset throws, for example when it is missing. If
     * opening fails, the previous mOfflineConfig stays; a later failure leaves a partly filled new
     * map.
     */
    private boolean readOfflineFile(Context context, String assetsName) {
        boolean result = true;
        InputStream is = null;
        BufferedReader in = null;
        try {
            is = context.getAssets().open(assetsName);
            in = new BufferedReader(new InputStreamReader(is));

            mOfflineConfig = new HashMap<String, String>();
            String line;
            while (null != (line = in.readLine())) {
                // Blank lines and lines starting with # are skipped as comments.
                if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                    continue;
                }
                // Only the first two pieces count: "key = a=b" stores key → a, and a line with no
                // = is skipped.
                String[] values = line.split("=");
                if (values.length > 1) {
                    mOfflineConfig.put(values[0].trim(), values[1].trim());
                }
            }
            in.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    public void init(Context context, IPluginCallback callback) {
        // Runs before the connectivity check, so an offline build with mPayOnline false reads the
        // asset even when the device is connected.
        if (ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()
        		&& !mPayOnline) {
        	buildOfflineInfo(context);
        }

        // Takes the network path when the build is not offline or the device is connected; only an
        // offline build with no connection reaches initOffline.
        if (!ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()
        		|| AndroidUtils.isConnected(context)) {
	        if (mInitOnline) {
                // The server request carries payType from mType plus whatever appendInitParameter
                // adds; its JSON response is handed to the three-argument init.
                Map<String, Object> querys = new HashMap<>();
                querys.put("payType", mType);
                appendInitParameter(querys);
                new RequestApi().initThirdSdk(querys, new IRequestCallback() {
                    @Override
                    public <T> void onFinished(T response, JSONObject jsonResult) {
                        ThirdSdkAdapter.this.init(context, callback, jsonResult);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the three-argument init is never called; the caller gets
                        // NETWORK_ERROR with the server message.
                        callback.onFinished(ZGErrorCode.NETWORK_ERROR, errorMsg);
                    }
                });
            } else {
	            init(context, callback, null);
            }
        } else {
	        initOffline(context, callback);
        }
    }

    public void initOffline(Context context, IPluginCallback callback) {

    }

    @Override
    public void init(Context context, IPluginCallback callback, JSONObject json) {
    }

    @Override
    public void login(Context context, IPluginCallback callback, JSONObject json) {

    }

    protected void loginAuth(final Context context, final IPluginCallback callback, String url, Map<String, Object> querys) {
        loginAuth(context, callback, url, querys, null);
    }

    /**
     * On success the user is stored on ZGSDK before any callback runs; then callback gets SUCCEED
     * with the JSON text and pCallback gets the JSON object. On failure both get the error
     * message, callback under LOGIN_FAILURE, and either callback may be null.
     */
    protected void loginAuth(final Context context, final IPluginCallback callback, String url, Map<String, Object> querys, final PlatformCallback pCallback) {
        new RequestApi().loginThirdSdk(url, querys, new IRequestCallback() {
            @Override
            public <T> void onFinished(T response, JSONObject jsonResult) {
                // The request must yield a ZGUserInfo, or this cast throws.
                ZGUserInfo userInfo = ((ZGUserInfo) response);
                ZGSDK.getInstance().setUserInfo(userInfo);
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.SUCCEED, jsonResult.toString());
                }

                if (pCallback != null) {
                    pCallback.onFinished(jsonResult);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.LOGIN_FAILURE, errorMsg);
                }

                if (pCallback != null) {
                    pCallback.onError(errorMsg);
                }
            }

        });
    }


    @Override
    public void logout(Context context, IPluginCallback callback) {

    }

    @Override
    public boolean exit(Context context, boolean isContinueAction) {
        return false;
    }

    @Override
    public void pay(Context context, IPluginCallback callback, JSONObject json, String tradeNo, ZGPayObject payObject) {
    }

    /**
     * Reports success at once without sending anything; callback must not be null.
     */
    public void submitPlayerInfo(ZGPlayerInfo info, IPluginCallback callback) {
        callback.onFinished(ZGErrorCode.SUCCEED, null);
    }

    @Override
    public void bind(Context context, IPluginCallback callback, JSONObject json) {

    }

    @Override
    public int checkBindState(Context context, IPluginCallback callback, JSONObject json) {
        return 0;
    }

    @Override
    public void switchAccount(Context context, IPluginCallback callback) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(ON_ACTIVITY_RESUME, activity));
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        ZGToast.dismiss(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onKillProcess(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    public int getType() {
        return mType;
    }

    /**
     * Only the platform name UMGAME, in any letter case, maps to mUmengSource; every other name
     * gives 0, and a null name throws.
     */
    public int getAnalyType(String platformName) {
        if (platformName.equalsIgnoreCase("UMGAME")) {
            return mUmengSource;
        }
        return 0;
    }

    public CarrierType getCarrier() {
        return mCarrier;
    }

    public String getSdkLocalVersion() {
        return "0";
    }

    public int getMaxSDKVersion() {
        return ANDROID_SDK_VERSION;
    }

    protected void showToast(Context context, int type, String message) {
        showToast(context, type, message, false);
    }

    /**
     * Shows nothing unless type is FLAG_SDK_SHOW_TOAST and the message is non-empty. The toast is
     * posted 500 ms later through a Handler bound to the calling thread's Looper, so the caller
     * must be on a thread that has one, and high picks the system-style toast over the custom one.
     */
    protected void showToast(final Context context, final int type, final String message, final boolean high) {
        if (type == FLAG_SDK_SHOW_TOAST && !TextUtils.isEmpty(message)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!high) {
                        ZGToast.showCustomToast(context, message);
                    } else {
                        ZGToast.showCustomSystemToast(context, message);
                    }
                }
            }, 500);
        }
    }

    public int isSupportVerify() {
        return 0;
    }

    public boolean isPayOnline() {
        return mPayOnline;
    }

    public void verifyAccount(int type, JSONObject playerInfo, IVerifyListener countListener) {
    }

    public void appendInitParameter(Map<String, Object> querys) {

    }

    public void appendQueryParameter(Map<String, Object> querys) {

    }

    public String getChannelOwnPayType() {
        return null;
    }

    public String[] getChannelSupportPayType() {
        return null;
    }

    public boolean isLandspace() {
    	// String.valueOf turns a missing or null orientation into the text null, which is not
    	// empty, so that case reaches the last line.
    	String or = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get("orientation"));
    	if (TextUtils.isEmpty(or)) {
    		return true;
    	}
    	
        // Only the exact value portrait means portrait; any other value, including null, counts as
        // landscape.
        return !PORTRAIT.equals(or);
    }

    public String getTipsType() {
        return mTipsType;
    }

    public int getPaymentIdLength() {
        return mPaymentIdLength;
    }

    public String getSupportAccountSwitch() {
        return "1";
    }

    /**
     * Passes the MM_SMS name, the OnPayEvent method name and three Context, String, String
     * arguments to ThirdSdkReflect.invoke1.
     */
    public void mmPayReport(Context context, String payType, String data) {
        ThirdSdkReflect.invoke1("MM_SMS", "OnPayEvent",
                new Class[]{ Context.class, String.class, String.class }, new Object[]{ context, payType, data });
    }
}
