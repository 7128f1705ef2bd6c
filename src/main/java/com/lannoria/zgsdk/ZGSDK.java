/*
 * Serves as the one entry point that game code calls. It is a lazily created singleton that passes
 * init, login, account switch, logout, player info and exit on to a ThirdSdkDispatcher built for
 * the configured default SDK name. It also fans each Activity lifecycle event out by reflection to
 * every SDK in the init list, to every named ad plugin and to the external plugin dispatcher. The
 * instance holds shared state: the Context from init, the current ZGUserInfo set after a
 * successful login or switch, and flags for default-SDK init, one-time plugin init and one-time
 * post-login work. Login and switch results arrive as JSON, are parsed with Gson, and the user id
 * is saved to app-private preferences and to a file on external storage.
 */
package com.lannoria.zgsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.copy.sp.app.SharedPreferencesImpl;
import com.google.gson.Gson;
import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGInit;
import com.lannoria.platform.ZGSDKHelper;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.pay.ZGPay;
import com.lannoria.plugin.ExternalPluginDispatcher;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.sdk.ThirdSdkShare;
import com.lannoria.plugin.zgads.AdsDispatcher;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.service.RequestUtils;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.net.HttpParamBuilder;
import com.melrevo.net.INetworkListener;
import com.melrevo.net.MethodType;
import com.melrevo.net.NetworkManager;
import com.melrevo.utils.AndroidUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class ZGSDK implements IZGSDK, IActivity {

    private static volatile ZGSDK sInstance;

    //禁止创建由外部创建
    private ZGSDK(){}

    //保证线程安全
    public synchronized static ZGSDK getInstance() {
        // The whole method is synchronized, so concurrent first calls still create exactly one
        // instance.
        if (sInstance == null) {
            sInstance = new ZGSDK();
        }
        return sInstance;
    }

    /**
     * Assigned by init or setContext. checkPayResult opens its preferences through this field, and
     * getContext returns it.
     */
    private Context mContext;
    private ZGUserInfo mUserInfo;
    private boolean isOffline;
    private static final String TAG = "ZGSDK";
    private volatile boolean mHasInitDefault = false;//是否初始化默认应用包SDK
    private volatile boolean mHasInitPlugin = false; //是否初始化插件式SDK
    /**
     * Only stored and returned by getPaymentId and setPaymentId in this class.
     */
    private String paymentId;
    //记录最近登录时间，防止登录时，用户快速点击
    private volatile long mLastLoginTimestamp;
    /**
     * Becomes true after the first successful login or switch and is never reset here. A later
     * login, even after logout, therefore skips doAfterLogin.
     */
    private boolean mStartFlag;//是否已执行登录后处理

    //校验订单支付结果
    private void checkPayResult(final Context context) {
        // The passed context only gates the check. The preferences are opened through mContext,
        // which init assigns just before calling this method.
        if (context != null) {
            final SharedPreferences spPayedProduct = mContext.getSharedPreferences("ZG_PAY_PRODUCT_JSON", Context.MODE_PRIVATE);
            // getAll returns a snapshot, so entries that the async callbacks remove later do not
            // disturb this loop.
            Map<String, ?> allPayed = spPayedProduct.getAll();
            if (allPayed != null) {
                for (Map.Entry<String, ?> entry : allPayed.entrySet()) {
                    final String paymentId = entry.getKey();
                    if (!TextUtils.isEmpty(paymentId)) {
                        ZGLog.e("zgdebug", "启动时查询订单支付结果：" + paymentId);
                        // The stored value is the product info string that is handed unchanged to
                        // the game's notifyPayResult on success.
                        final String productInfo = spPayedProduct.getString(paymentId, null);
                        if (!TextUtils.isEmpty(productInfo)) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("paymentId", paymentId);
                            // One asynchronous query is sent per stored paymentId, and the results
                            // may come back in any order.
                            new RequestApi().getPayResult(params, new IRequestCallback() {
                                @Override
                                public void onError(String msg) {
                                    ZGLog.e("zgdebug", paymentId + "--查询失败--" + msg);
                                }

                                @Override
                                public <T> void onFinished(T data, JSONObject response) {
                                    // There are three outcomes. "success" removes the entry and
                                    // notifies the game. "fail" removes the entry only. Any other
                                    // value, including a missing one, keeps the entry so the order
                                    // is queried again at the next init.
                                    String payResult = response.optString("payResult");
                                    if (!TextUtils.isEmpty(payResult) && payResult.equals("success")) {//支付成功
                                        SharedPreferences.Editor editor = spPayedProduct.edit();
                                        editor.remove(paymentId);
                                        // commit writes synchronously, so the entry is gone before
                                        // the game is told about the purchase and a later init
                                        // will not deliver it a second time.
                                        editor.commit();
                                        ZGLog.e("zgdebug", "需要补单的商品：" + productInfo);
                                        try {
                                            // The game-side class is loaded by name and its
                                            // notifyPayResult(Context, int, String) is called with
                                            // status 1 and the stored product info. If the class
                                            // or method is absent, the exception is printed and
                                            // the entry stays removed.
                                            Class<?> cls = Class.forName("com.lannoria.gamelib.PlatEX");
                                            Method method = cls.getMethod("notifyPayResult", Context.class, int.class, String.class);
                                            // The receiver argument is ignored by reflection when
                                            // the method is static, so passing the Class object
                                            // works for a static notifyPayResult.
                                            method.invoke(cls, mContext, 1, productInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (!TextUtils.isEmpty(payResult) && payResult.equals("fail")) {//支付失败
                                        SharedPreferences.Editor editor = spPayedProduct.edit();
                                        editor.remove(paymentId);
                                        editor.commit();
                                    } else {//未支付
                                        ZGLog.e("zgdebug", paymentId + "---支付结果未知");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public void startUpInit(Context context) {
        // Delegates straight to ZGSDKHelper and touches no state of this class.
        ZGSDKHelper.startUpInit(context);
    }

    @Override
    public void init(Context context, IZGCallback iCallback) {
        ZGLog.i("ZGINIT", "start ZGSDK init");
        mContext = context;
        // mHasInitDefault is only set inside this wrapper, so calling init with a null iCallback
        // never marks the default SDK as initialised here.
        IPluginCallback pluginCallback = null;
        if (iCallback != null) {
            pluginCallback =  new IPluginCallback() {
                @Override
                public void onFinished(ZGErrorCode errorCode, String data) {
                    ZGLog.i("ZGINIT", "ZGSDK init pluginCallback  ZGErrorCode :" + errorCode + ";  data:" + data);
                    if (errorCode != ZGErrorCode.SUCCEED) {
                        iCallback.onError(errorCode, data);
                    } else {
                        //默认应用包SDK初始化成功
                        mHasInitDefault = true;
                        iCallback.onFinished(data);
                    }
                }
            };
        }
        //初始化应用包渠道SDK
        ZGSDKBaseInfo zgsdkBaseInfo = ZGBaseConfigHelper.getInstance().getBaseInfo();
        // The default SDK name from the base config is passed as both of the first two name
        // arguments.
        ZGInit.initDefaultSdk(context, zgsdkBaseInfo.getSdkDefault(), zgsdkBaseInfo.getSdkDefault(), pluginCallback);
        //校验订单支付结果
        checkPayResult(context);
    }

    public void setmAppKey(String mAppKey) {
    }

    public void setmAppId(String mAppId) {
    }

    public void init(Activity activity, String mAppId, String mAppKey) {
    }

    @Override
    public void login(final Context context, final IZGCallback zgCallback, JSONObject extInfo) {
        ZGLog.i("ZGLOGIN", "start ZGSDK login");
        // The first call always passes because the timestamp starts at 0. Calls at t=0, 600 and
        // 1300 ms: the 600 ms call is rejected with ERROR and resets the timestamp, so the 1300 ms
        // call is 700 ms later and is rejected too. A call at least 1000 ms after the previous
        // attempt passes.
        boolean isFastClick = (System.currentTimeMillis() - mLastLoginTimestamp < 1000);
        if (!isFastClick) {
            mLastLoginTimestamp = System.currentTimeMillis();
        } else {
            mLastLoginTimestamp = System.currentTimeMillis();
            String errorMsg = context.getString(R.string.cysk_two_login_time_is_short_tryagain);
            ZGLog.i("ZGLOGIN", errorMsg);
            zgCallback.onError(ZGErrorCode.ERROR, errorMsg);
            return;
        }
        // Offline games skip the connectivity check and go straight to the default SDK login.
        if (!AndroidUtils.isConnected(context) && !ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()) { //没有联网
            String errorMsg = context.getString(R.string.cysk_login_fail_chack_network_tryagain);
            ZGLog.i("ZGLOGIN", errorMsg);
            zgCallback.onError(ZGErrorCode.LOGIN_FAILURE, errorMsg);
        } else {
            //应用包渠道SDK登录
            final ThirdSdkDispatcher sdkDispatcher = new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault());
            sdkDispatcher.login(context, new IPluginCallback() {
                @Override
                public void onFinished(ZGErrorCode errorCode, String data) {
                    ZGLog.i("ZGLOGIN", "ZGSDK login finished  ZGErrorCode：" + errorCode + ";  data" + data);
                    if (errorCode != ZGErrorCode.SUCCEED) {
                        zgCallback.onError(errorCode, data);
                        try {
                            // Failures are also reported through mobileCollectReport as
                            // "code:<code> msg:<data>". Exceptions are swallowed so the report
                            // cannot disturb the error already delivered to the game.
                            new RequestApi().mobileCollectReport(-1, null, 0, 0, "code:"+errorCode.getCode()+ " msg:"+data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //第一次登录成功时初始化插件
                        if (!mHasInitPlugin) {
                            // Plugins are initialised on the first successful login only, and the
                            // flag keeps later logins from repeating it.
                            ZGSDKHelper.initPlugin(context);
                            mHasInitPlugin = true;
                        }
                        boolean delivered = false;
                        try {
                            Gson gson = new Gson();
                            // The channel's data must be JSON that maps onto ZGUserInfo. A parse
                            // failure is caught below and turned into LOGIN_FAILURE.
                            ZGUserInfo userInfo = gson.fromJson(data.toString(), ZGUserInfo.class);
                            // setUserInfo may replace the username with the mobile number before
                            // the id is saved.
                            ZGSDK.getInstance().setUserInfo(userInfo);
                            saveUserInof(context, userInfo);
                            delivered = true;
                            zgCallback.onFinished(data);
                            if(!mStartFlag){
                                // doAfterLogin runs once per process, guarded by mStartFlag, on
                                // whichever of login or switchAccount succeeds first.
                                ZGSDKHelper.doAfterLogin(context, userInfo);
                            }
                            mStartFlag = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception before the game's onFinished is reported as LOGIN_FAILURE;
                            // one thrown from or after the game's own onFinished is not.
                            if (!delivered) {
                                zgCallback.onError(ZGErrorCode.LOGIN_FAILURE, "data is not json, data: " + data.toString());
                            }
                        }
                    }
                }
            }, extInfo);
        }
    }

    //第三方SDK登录后，记录用户登录信息
    private void saveUserInof(Context context, ZGUserInfo userInfo) {
        // The external-storage copy is attempted first and does not depend on the default SDK name
        // check below.
        saveUserInfoSd(context, userInfo);
        String sdkDefault = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        if (context != null && userInfo != null && !TextUtils.isEmpty(sdkDefault)) {
            String userId = userInfo.getUserId();
            SharedPreferences settings = context.getSharedPreferences("ZGSaveUserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (!TextUtils.isEmpty(userId)) {
                // The key is the default SDK name and the value is the user id, so a later login
                // on the same SDK overwrites the earlier id. An empty user id writes nothing.
                editor.putString(sdkDefault, userId);
                editor.commit();
                ZGLog.e("zgdebug", "saveUserInofSp:" + userId);
            }
        }
    }

    //记录用户登录id到sdcard
    private void saveUserInfoSd(Context context, ZGUserInfo userInfo) {
        if (context != null && userInfo != null) {
            // The file is written only when no runtime permission check is needed, or when
            // WRITE_EXTERNAL_STORAGE is already granted. Otherwise nothing is saved and no request
            // is made.
            if (!PermissionUtils.needCheckPermissions(context)) {
                toSaveUserInfoSd(context, userInfo);
            } else if (PermissionUtils.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                toSaveUserInfoSd(context, userInfo);
            }
        }
    }

    private void toSaveUserInfoSd(Context context, ZGUserInfo userInfo) {
        try {
            String packageName = AndroidUtils.getPackageName(context);
            // The path is the external storage root, then "ZGSDK", then the app's package name.
            // Each package therefore has its own folder.
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZGSDK/" + packageName;
            File rootDir = new File(rootPath);
            if (!rootDir.exists()) {
                // The result of mkdirs is not checked. The exists test below skips the write when
                // the folder could not be made.
                rootDir.mkdirs();
            }
            if (rootDir.exists()) {
                File mSpUserInfo = new File(rootDir.getAbsolutePath(), "ZGSaveUserInfoSd.xml");
                // createNewFile returns false when the file already exists, which is fine, because
                // the exists check that follows is what gates the write.
                mSpUserInfo.createNewFile();
                if (mSpUserInfo.exists()) {
                    String userId = userInfo.getUserId();
                    String sdkDefault = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
                    // The XML file is read and written through a SharedPreferences implementation
                    // built on that file. It uses the same key and value layout as the app-private
                    // "ZGSaveUserInfo" store.
                    SharedPreferences settings = new SharedPreferencesImpl(mSpUserInfo);
                    SharedPreferences.Editor editor = settings.edit();
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sdkDefault)) {
                        editor.putString(sdkDefault, userId);
                        editor.commit();
                        ZGLog.e("zgdebug", "saveUserInfoSd:" + userId);
                    }
                }
            }
        } catch (Exception e) {
            // Any IO or storage exception is only printed, so a failed save never breaks the login
            // result.
            e.printStackTrace();
        }
    }

    /**
     * A co-game's login through this app's account: the server checks the calling game (gameId,
     * appKey, CoZgsdkVer in params) for the logged-in user. onFinished gets the server's JSON,
     * whose "data" holds time, token and iconUrl.
     */
    public void doAuthentication(Context context, final IZGCallback zgCallback, Map<String, Object> params) {
        if (!AndroidUtils.isConnected(context)) {
            zgCallback.onError(ZGErrorCode.NETWORK_ERROR, context.getString(R.string.cysk_login_fail_chack_network_tryagain));
            return;
        }
        // The current user's id and token are written into the caller's own params map. When no
        // user is set they are left out and the request is still sent.
        if (mUserInfo != null) {
            params.put("userId", mUserInfo.getUserId());
            params.put("token", mUserInfo.getToken());
        }
        HttpParamBuilder builder = new HttpParamBuilder();
        // A POST to the host's "v3/user/authentication" path, with shared headers, URL params and
        // a body built from params.
        builder.setUri(RequestUtils.getHostUrl("v3/user/authentication"))
                .setMethodType(MethodType.POST)
                .setHttpType(true)
                .setEncrypt(0)
                .setHeaders(RequestUtils.getHeadersParam())
                .setUrlParams(RequestUtils.getUrlParam())
                .setBodyParams(RequestUtils.getBodyParam(params))
                .setListener(new INetworkListener() {
                    @Override
                    public void onError(String content) {
                        zgCallback.onError(ZGErrorCode.LOGIN_FAILURE, content);
                    }

                    @Override
                    public void onFinished(JSONObject response) {
                        zgCallback.onFinished(response.toString());
                    }
                });
        // The request is queued and runs asynchronously. zgCallback is called later from the
        // network listener.
        NetworkManager.getInstance().addJsonReq(builder.getHttpParam());
    }

    public void logout(Context context, final IZGCallback zgCallback) {
        ZGLog.e(TAG, "start ZGSDK logout");
        //应用包渠道SDK退出
        new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault()).logout(context, new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode errorCode, String data) {
                if (errorCode != ZGErrorCode.SUCCEED) {
                    if(zgCallback!= null){
                        zgCallback.onError(errorCode, data);
                    }
                } else {
                    if(zgCallback!= null){
                        zgCallback.onFinished(data);
                    }
                }
            }
        });
    }

    @Override
    public void pay(Context context, IZGCallback callback, ZGPayInfo payInfo) {
        // Each payment builds a new ZGPay for this context, payInfo and callback.
        new ZGPay(context, payInfo, callback).pay();
    }

    public void submitPlayerInfo(ZGPlayerInfo playerInfo, final IZGCallback zgCallback) {
        ZGLog.e(TAG, "start ZGSDK submitPlayerInfo" + playerInfo);
        //应用包渠道SDK上报角色信息
        new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault()).submitPlayerInfo(playerInfo, new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode errorCode, String data) {
                if (errorCode != ZGErrorCode.SUCCEED) {
                    if(zgCallback != null){
                        zgCallback.onError(errorCode, data);
                    }
                } else {
                    if(zgCallback!= null){
                        zgCallback.onFinished(data);
                    }
                }
            }
        });
    }

    @Override
    public boolean exit(Context context, boolean isGameExit) {
        ZGLog.i("ZGEXIT", "start ZGSDK exit");

        // SDKs are asked in list order and the first that takes over the exit dialog ends the
        // loop. With the list [A, B, C], if B returns true then C is never asked and the result is
        // true.
        ArrayList<String> sdkList = ZGBaseConfigHelper.getInstance().getSDKConfig().getInitSdkList();
        for (int i = 0; i < sdkList.size(); i++) {
            String sdkName = sdkList.get(i);
            ThirdSdkDispatcher sdkDispatcher = new ThirdSdkDispatcher(sdkName);
            if(sdkDispatcher.exit(context, isGameExit)){
                ZGLog.i("ZGEXIT", "三方SDK接管退出框");
                return true;
            }
        }
        ZGLog.i("ZGEXIT", "三方SDK不接管退出框");
        return false;
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    public boolean andGameExit(Context context) {
        boolean ret = false;
        Class[] ptype = new Class[1];
        ptype[0] = Context.class;

        Object[] args = new Object[1];
        args[0] = context;

        ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher("AND_GAME");
        // Calls exitGame(Context) on the dispatcher named "AND_GAME". A null result counts as not
        // taking over.
        Object object = dispatcher.invoke("exitGame", ptype, args);
        if (object != null && ((Boolean) object).booleanValue() == true) {
            ZGLog.i("ZGEXIT", "基地接管退出框");
        } else {
            ZGLog.i("ZGEXIT", "基地不接管退出框");
        }

        // A null result gives false. Otherwise the result is unboxed as a Boolean.
        ret = object == null ? false : ((Boolean) object).booleanValue();
        return ret;

    }

    public boolean isSupportSwitchAccount() {
        ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault());
        // Only the exact string "1" means switching is supported. A null value, "0" or "true" all
        // return false.
        String supportSwitchAccount = dispatcher.getSdkSupportAccountSwitch();
        if("1".equals(supportSwitchAccount)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void switchAccount(final Context context, final IZGCallback zgCallback) {
        ZGLog.i("ZGSWITCH", "start ZGSDK switchAccount");
        // Unlike login, there is no fast-click guard, no network check and no plugin init, and
        // zgCallback must not be null.
        new ThirdSdkDispatcher(ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault()).switchAccount(context, new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode errorCode, String data) {
                ZGLog.i("ZGSWITCH", "ZGSDK switchAccount finished  ZGErrorCode：" + errorCode + ";  data" + data);
                //切换账号
                if (errorCode != ZGErrorCode.SUCCEED) {
                    zgCallback.onError(errorCode, data);
                } else {
                    //应用包SDK切换帐号登录成功
                    boolean delivered = false;
                    try {
                        Gson gson = new Gson();
                        // Parsing follows login, but a parse failure is reported as
                        // SWITCH_ACCOUNT_FAILURE.
                        ZGUserInfo userInfo = gson.fromJson(data.toString(), ZGUserInfo.class);
                        ZGSDK.getInstance().setUserInfo(userInfo);
                        saveUserInof(context, userInfo);
                        delivered = true;
                        zgCallback.onFinished(data);
                        // Post-login work runs only once, after a login or a switch.
                        if(!mStartFlag){
                            ZGSDKHelper.doAfterLogin(context, userInfo);
                        }
                        mStartFlag = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!delivered) {
                            zgCallback.onError(ZGErrorCode.SWITCH_ACCOUNT_FAILURE, "data is not json, data: " + data.toString());
                        }
                    }
                }
            }
        });
    }

    public int getZGSDKVersion() {
        // Reads the version number from the base config on every call.
        return ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkVersion();
    }

    public void initPlugin(Context context) {
        // Unlike the first successful login, this does not set mHasInitPlugin.
        ZGSDKHelper.initPlugin(context);
    }

    /**
     * Wraps a lone Activity argument into the (Activity) signature that the reflective dispatch
     * needs.
     */
    private void onActivityLifecycle(String methodName, Activity activity) {
        Class[] ptype = new Class[1];
        ptype[0] = Activity.class;

        Object[] args = new Object[1];
        args[0] = activity;

        onActivityLifecycle(methodName, ptype, args);
    }

    /**
     * Dispatch order is every SDK in the init list, then the ad plugins, then the external
     * plugins. A new dispatcher is built for each SDK on every event.
     */
    private void onActivityLifecycle(String methodName, Class[] ptype, Object[] args) {
        ZGLog.i("lifecycle", "onActivityLifecycle：" + methodName);
        ArrayList<String> sdkList = ZGBaseConfigHelper.getInstance().getSDKConfig().getInitSdkList();
        for (int i = 0; i < sdkList.size(); i++) {
            String sdkName = sdkList.get(i);
            ThirdSdkDispatcher sdkDispatcher = new ThirdSdkDispatcher(sdkName);
            sdkDispatcher.invoke(methodName, ptype, args);
        }
        //将广告平台对activity生命周期的响应放到这里调用
        String adPlugin = ZGBaseConfigHelper.getInstance().getBaseInfo().getAdsPlugin();
        // Ad plugins are reached only when an ads plugin is configured and the config has an alias
        // map.
        if (!TextUtils.isEmpty(adPlugin)) {
            ZGSDKConfig zgsdkConfig = ZGBaseConfigHelper.getInstance().getSDKConfig();
            if(null!=zgsdkConfig&&null!=zgsdkConfig.getAdsIdAlias()){
                SparseArray<String> adIdAliasArray = zgsdkConfig.getAdsIdAlias();
                for (int i = 0; i < adIdAliasArray.size(); i++) {
                    // The sparse array is walked by index, and keyAt maps each index back to its
                    // key. Null or empty names are skipped.
                    String adName = adIdAliasArray.get(adIdAliasArray.keyAt(i));
                    if (!TextUtils.isEmpty(adName)) {
                        ZGLog.i("ZGINIT", "ZGInit initAdsPlugin adName：" + adName);
                        AdsDispatcher adsDispatcher = new AdsDispatcher(adName);
                        adsDispatcher.invoke(methodName, ptype, args);
                    }
                }
            }
        }


        ExternalPluginDispatcher.getInstance().onActivityLifecycle(methodName, ptype, args);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Class[] ptype = new Class[2];
        ptype[0] = Activity.class;
        ptype[1] = boolean.class;

        Object[] args = new Object[2];
        args[0] = activity;
        // hasFocus is boxed to Boolean, while ptype declares the primitive boolean.class so the
        // lookup matches a method taking boolean.
        args[1] = hasFocus;

        onActivityLifecycle("onWindowFocusChanged", ptype, args);
    }

    @Override
    public void onResume(Activity activity) {
        //分享SDK响应onResume
        ThirdSdkShare sdkShare = new ThirdSdkShare();
        // The share SDK gets onResume directly, before the reflective fan-out to the other SDKs.
        sdkShare.onResume(activity);

        onActivityLifecycle("onResume", activity);
    }

    @Override
    public void onPause(Activity activity) {
        onActivityLifecycle("onPause", activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        onActivityLifecycle("onDestroy", activity);
    }

    @Override
    public void onRestart(Activity activity) {
        onActivityLifecycle("onRestart", activity);
    }

    @Override
    public void onStart(Activity activity) {
        onActivityLifecycle("onStart", activity);
    }

    @Override
    public void onStop(Activity activity) {
        onActivityLifecycle("onStop", activity);
    }

    public void onCreate(Activity activity) {
        onActivityLifecycle("onCreate", activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Class[] ptype = new Class[4];
        ptype[0] = Activity.class;
        ptype[1] = int.class;
        ptype[2] = int.class;
        ptype[3] = Intent.class;

        Object[] args = new Object[4];
        args[0] = activity;
        // requestCode and resultCode are boxed, and the int.class parameter types keep the
        // reflective lookup on methods with primitive int parameters.
        args[1] = requestCode;
        args[2] = resultCode;
        args[3] = intent;

        ThirdSdkShare sdkShare = new ThirdSdkShare();
        // The share SDK gets the result without the Activity, before the fan-out.
        sdkShare.onActivityResult(requestCode, resultCode, intent);

        onActivityLifecycle("onActivityResult", ptype, args);
    }

    @Override
    public void onNewIntent(Activity activity,Intent intent){
        Class[] ptype = new Class[2];
        ptype[0] = Activity.class;
        ptype[1] = Intent.class;

        Object[] args = new Object[2];
        args[0] = activity;
        args[1] = intent;

        onActivityLifecycle("onNewIntent", ptype, args);

    }

    @Override
    public void onKillProcess(Activity activity){

        // onKillProcess is dispatched with the same (Activity) signature as the other lifecycle
        // events.
        onActivityLifecycle("onKillProcess", activity);
    }

    public Context getContext() {
        return mContext;
    }

    public ZGUserInfo getUserInfo() {
        return mUserInfo;
    }

    void setContext(Context mContext) {
        // Package-private, so only classes in this package can replace the Context that init set.
        this.mContext = mContext;
    }

    //设置用户信息
    public void setUserInfo(ZGUserInfo userInfo) {
        // A null userInfo is ignored and the previous user is kept.
        if (userInfo != null) {
            String mobile = userInfo.getMobile();
            // A non-empty mobile number other than "0" replaces the username on the passed object
            // itself. With mobile "0" or "" the username is left as it was.
            if (!TextUtils.isEmpty(mobile) && !mobile.equals("0")) { //有手机号时用手机号作为用户名
                userInfo.setUsername(mobile);
            }
            this.mUserInfo = userInfo;

        }

    }

    //记录是否是离线游戏
    public void setIsOffline(boolean isOffline) {
        // Only stored and returned here. The login network check reads the offline flag from the
        // base config instead.
        this.isOffline = isOffline;
    }

    //获取是否是离线游戏
    public boolean getIsOffline() {
        return isOffline;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    //判断是否初始化了默认应用包SDK
    public boolean hasInitDefault() {
        // True only after the default SDK's init callback reported SUCCEED through the wrapper
        // built in init.
        return mHasInitDefault;
    }
}
