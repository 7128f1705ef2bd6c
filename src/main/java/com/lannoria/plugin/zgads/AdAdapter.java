/*
 * Adapts one third-party ad SDK by passing calls on to sub-plugins kept in sPlugins, keyed by ad
 * type. privateInit stores the init info and calls init with a wrapping callback. When that
 * callback reports 14, mHasInit is set and subPluginInit starts each AdRootInherit sub-plugin on
 * the main thread. A type 4 sub-plugin whose init info has videoCache 1 waits for wifi through a
 * connectivity receiver before it starts. displayAd and removeAd check the activity, then dispatch
 * on the main thread by the sub-plugin's class. Lifecycle calls are forwarded to the sub-plugins,
 * and every sub-plugin is handed the one mAdCacheList vector.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.melrevo.log.ZGLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

/**
 * ads 第三方sdk适配器
 */
public class AdAdapter implements IAdPlugin, IActivityAd {
    public static final String TAG = "ads_info";

    // 第三方广告id
    protected int mAdsId;

    // 第三方广告是否加载完毕，需要在初始化接口里设置
    protected boolean mHasInit = false;

    // 第三方广告的缓存数组
    protected Vector<Integer> mAdCacheList = new Vector<>();

    /**
     * Set by privateInit before init runs. appendReportParam and appendSubPluginParam add nothing
     * while it is null.
     */
    private JSONObject mAdsInitInfo;

    // 子插件的映射表，以adType为key
    protected Map<Integer, Object> sPlugins = new HashMap<>();

    /**
     * Becomes true after initCacheList runs, so privateInit does not hand the cache list out again
     * once initApp has done so.
     */
    private boolean isInitCache = false;

    // 当前注册的wifi广播，销毁时注销
    private BroadcastReceiver mWifiReceiver;

    /**
     * Unregisters from the application context, the same context registerWifiInit used. Any error
     * from unregistering is ignored. The field is cleared even when no context is available, so a
     * later registration starts fresh.
     */
    private void unregisterWifiReceiver() {
        if (mWifiReceiver == null) {
            return;
        }
        Context context = ZGBaseConfigHelper.getInstance().getContext();
        if (context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mWifiReceiver);
            } catch (Throwable e) {
            }
        }
        mWifiReceiver = null;
    }

    /**
     * Every AdRootInherit sub-plugin gets the same mAdCacheList instance, so getAdsCache returns
     * the vector the sub-plugins hold. Map values of any other type are skipped.
     */
    private void initCacheList() {
        for (Map.Entry<Integer, Object> entry : sPlugins.entrySet()) {
            Object mAdPlugin = entry.getValue();
            if (mAdPlugin instanceof AdRootInherit) {
                Log.e(TAG, mAdsId + " - " + entry.getKey());

                AdRootInherit adRootInherit = (AdRootInherit) mAdPlugin;
                adRootInherit.setCacheList2(mAdCacheList);
            }
        }
        isInitCache = true;
    }

    /**
     * 真正调用子插件初始化方法
     */
    private void realInitInvoke(final Activity activity
            , final JSONObject adsInitInfo, final Object obj) {
        // The activity is checked again here because this can run later, from the wifi receiver,
        // after the activity has started finishing.
        if (activity == null || activity.isFinishing()) {
            ZGLog.e(TAG, "activity is null or finish");
            return;
        }

        // Activity.isDestroyed exists only from API 17, so older releases rely on the isFinishing
        // check alone.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            ZGLog.e(TAG, "activity isDestroyed");
            return;
        }

        // The sub-plugin's init is posted to the main thread. obj is cast unchecked, and both
        // callers pass only values that passed an AdRootInherit instanceof test.
        AdUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ((AdRootInherit) obj).init(activity, adsInitInfo, new IAdPluginCallBack() {
                    @Override
                    public void onFinish(int msgType, String msg, JSONObject extra) {
                        // Only msgType -8 is logged as a sub-plugin success. Other results are
                        // dropped, and nothing is passed back to the caller of privateInit.
                        if (msgType == -8 && obj != null) {
                            ZGLog.e(TAG, mAdsId + "子插件初始化成功 " + obj);
                        }
                    }
                });
            }
        });
    }

    /**
     * 某些视频广告需要在wifi情况下才能加载，注册下切换网络广播
     */
    private void registerWifiInit(final int adType, final Activity activity
            , final JSONObject adsInitInfo, final Object obj) {
        // Registered on the application context and unregistered on destroy. With no
        // context the sub-plugin is never initialized.
        Context context = ZGBaseConfigHelper.getInstance().getContext();
        if (context == null) {
            return;
        }
        // Only CONNECTIVITY_ACTION is received, so any network change, not only a change to wifi,
        // wakes the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // 注册后receiver会先收到一次广播，第一次忽略
        BroadcastReceiver receiver = new BroadcastReceiver() {

            // Each receiver instance has its own flag, so every new registration skips its own
            // first delivery.
            private boolean first = true;

            @Override
            public void onReceive(final Context context, Intent intent) {
                if (first) {
                    first = false;
                    return;
                }

                // 网络状态改变的广播
                ZGLog.e(TAG, mAdsId + " 状态改变");

                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // When the new state is not wifi, the receiver stays registered and waits for
                    // the next change.
                    boolean isConnected = AdUtils.isWifiConnect(context);
                    if (isConnected) {
                        ZGLog.e(TAG, mAdsId + " 已经切换到wifi状态---------");
                        try {
                            // The receiver unregisters itself before starting init, so later
                            // network changes cannot start the same sub-plugin a second time.
                            context.getApplicationContext().unregisterReceiver(this);
                        } catch (Throwable e) {
                        }
                        // The field is cleared only if it still points at this receiver, because a
                        // newer registration may have replaced it.
                        if (mWifiReceiver == this) {
                            mWifiReceiver = null;
                        }
                        // Only type 4 is started from here, which matches the one case in which
                        // subPluginInit registers a receiver.
                        if (adType == 4) {
                            if (obj != null) {
                                // realInitInvoke then checks the captured activity again and posts
                                // the init back to the main thread.
                                AdUtils.runOnWorkThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        realInitInvoke(activity, adsInitInfo, obj);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        // Any earlier pending receiver is dropped first, so an adapter waits on at most one wifi
        // receiver at a time.
        unregisterWifiReceiver();
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
        mWifiReceiver = receiver;
    }

    /**
     * Example: type 4 with videoCache 1 on mobile data registers the wifi receiver; the same on
     * wifi starts at once; a missing videoCache reads as 0 through optInt and also starts at once.
     * Every other type starts at once.
     */
    private void subPluginInit(final Activity activity, final JSONObject adsInitInfo) {
        if (activity == null || activity.isFinishing()) {
            ZGLog.e(TAG, "activity is null or finish");
            return;
        }

        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            ZGLog.e(TAG, "activity isDestroyed");
            return;
        }

        for (Map.Entry<Integer, Object> entry : sPlugins.entrySet()) {
            int adType = entry.getKey();
            Object adPlugin = entry.getValue();
            if (adPlugin instanceof AdRootInherit) {
                ZGLog.e(TAG, mAdsId + "初始化 " + adPlugin);
                if (adType == 4) {
                    int videoCache = adsInitInfo.optInt("videoCache");
                    if (videoCache != 1) {
                        realInitInvoke(activity, adsInitInfo, adPlugin);
                        continue;
                    }

                    if (!AdUtils.isWifiConnect(activity)) {
                        registerWifiInit(adType, activity, adsInitInfo, adPlugin);
                    } else {
                        realInitInvoke(activity, adsInitInfo, adPlugin);
                    }
                } else {
                    realInitInvoke(activity, adsInitInfo, adPlugin);
                }
            }
        }
    }

    @Override
    public void appendInitParam(Map<String, Object> srcParam) {

    }

    @Override
    public void appendReportParam(Map<String, Object> reportParam) {
        ZGLog.e(TAG, mAdsId + " appendReportParam");

        if (reportParam == null) {
            return;
        }

        if (mAdsInitInfo == null) {
            return;
        }

        // Example: init info {"key":"abc"} with no appId gives adAppId "abc". If both are missing,
        // optString returns empty strings and nothing is put.
        String adAppId = mAdsInitInfo.optString("appId");
        if (TextUtils.isEmpty(adAppId)) {
            adAppId = mAdsInitInfo.optString("key");
        }

        if (!TextUtils.isEmpty(adAppId)) {
            reportParam.put("adAppId", adAppId);
        }
    }

    @Override
    public void appendReqParam(Map<String, Object> reqParam) {

    }

    @Override
    public void appendSubPluginParam(int adType, Map<String, Object> subPluginParam) {
        ZGLog.e(TAG, mAdsId + " appendSubPluginParam");
        if (subPluginParam == null) {
            return;
        }

        if (mAdsInitInfo == null) {
            return;
        }

        String thirdPlacementId = null;
        // Maps ad type codes to init-info keys; for example, type 8 reads "interstitialVideoId".
        // Types with no case, such as 6, leave the value null, and nothing is added.
        switch (adType) {
            case 1:
                thirdPlacementId = mAdsInitInfo.optString("bannerId");
                break;
            case 2:
                thirdPlacementId = mAdsInitInfo.optString("interstitialId");
                break;
            case 3:
                thirdPlacementId = mAdsInitInfo.optString("splashId");
                break;
            case 4:
                thirdPlacementId = mAdsInitInfo.optString("incentivizedId");
                break;
            case 8:
                thirdPlacementId = mAdsInitInfo.optString("interstitialVideoId");
                break;
            case 5:
                thirdPlacementId = mAdsInitInfo.optString("nativeId");
                break;
            case 7:
                thirdPlacementId = mAdsInitInfo.optString("nativeJsonId");
                break;
            case 9:
                thirdPlacementId = mAdsInitInfo.optString("nativeInterstitialId");
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(thirdPlacementId)) {
            subPluginParam.put("thirdPlacementId", thirdPlacementId);
        }
    }

    @Override
    public void checkAdState(final Activity activity, final int p_adsId, JSONObject jsonObject, final IAdPluginCallBack callBack) {

    }

    @Override
    public void displayAd(final Activity activity, final int adType, final JSONObject jsonObject, final IAdPluginCallBack callback) {
        ZGLog.e(TAG, mAdsId + " displayAd");
        // Until init has reported 14, the request gets 15 before the activity is even looked at.
        if (!mHasInit) {
            if (callback != null) {
                callback.onFinish(15, null, null);
            }
            return;
        }

        // Code 17 covers both a missing or finishing activity and a destroyed one; only the
        // message tells them apart.
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onFinish(17, "activity is null or finish", null);
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            if (callback != null) {
                callback.onFinish(17, "activity isDestroyed", null);
            }
            return;
        }

        try {
            AdUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A type with no sub-plugin gets code 0 and a message naming the adapter id
                    // and the type.
                    if (!sPlugins.containsKey(adType)) {
                        ZGLog.e(TAG, mAdsId + "没有这种类型");
                        if (callback != null) {
                            callback.onFinish(0, ""+mAdsId + "对象中找不到" + adType, null);
                        }
                        return;
                    }

                    Object adPlugin = sPlugins.get(adType);
                    ZGLog.e(TAG, mAdsId + " 显示 " + adPlugin);

                    // The instanceof checks run in order and the first match wins. Banner, native
                    // icon and native JSON plugins need jsonObject for placementId, and a null
                    // jsonObject gets 6. The other kinds receive jsonObject as given, which may be
                    // null.
                    if (adPlugin instanceof ABanner) {
                        if (jsonObject == null) {
                            callback.onFinish(6, "jsonObject is null", null);
                            return;
                        }
                        ABanner plugin = (ABanner) adPlugin;
                        String placementId = jsonObject.optString("placementId");
                        plugin.displayBannerAd(activity, adType, placementId, jsonObject, callback);
                    } else if (adPlugin instanceof AInterstitial) {
                        AInterstitial plugin = (AInterstitial) adPlugin;
                        plugin.displayInterstitialAd(activity, adType, jsonObject, callback);
                    } else if (adPlugin instanceof AVideo) {
                        AVideo plugin = (AVideo) adPlugin;
                        plugin.displayVideoAd(activity, adType, jsonObject, callback);
                    } else if (adPlugin instanceof AIconNative) {
                        if (jsonObject == null) {
                            callback.onFinish(6, "jsonObject is null", null);
                            return;
                        }

                        AIconNative plugin = (AIconNative) adPlugin;
                        String placementId = jsonObject.optString("placementId");
                        plugin.displayIconAd(activity, adType, placementId, jsonObject, callback);
                    } else if (adPlugin instanceof AIconNativeJson) {
                        if (jsonObject == null) {
                            callback.onFinish(6, "jsonObject is null", null);
                            return;
                        }
                        AIconNativeJson plugin = (AIconNativeJson) adPlugin;
                        String placementId = jsonObject.optString("placementId");
                        plugin.displayAIconNativeJsonAd(activity, adType, placementId, jsonObject, callback);
                    } else if (adPlugin instanceof AInterstitialVideo) {
                        AInterstitialVideo plugin = (AInterstitialVideo) adPlugin;
                        plugin.displayInterstitialVideoAd(activity, adType, jsonObject, callback);
                    } else if (adPlugin instanceof AIconNativeInterstitial) {
                        AIconNativeInterstitial plugin = (AIconNativeInterstitial) adPlugin;
                        plugin.displayNativeInterstitialAd(activity, adType, jsonObject, callback);
                    } else {
                        if (callback != null) {
                            callback.onFinish(0, ""+mAdsId + "没有" + adType, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(6, e.getMessage(), null);
            }
        }
    }

    @Override
    public Vector<Integer> getAdsCache() {
        // Returns the shared vector itself, the same instance the sub-plugins were given.
        return mAdCacheList;
    }

    public int getAdsId() {
        return mAdsId;
    }

    /**
     * Example: with keys {1, 4} the result holds 1 and 4 in HashMap iteration order, which is not
     * guaranteed to be sorted.
     */
    @Override
    public int[] getSupportAdType() {
        Set<Integer> integers = sPlugins.keySet();
        int size  = integers.size();
        if (size <= 0) {
            return new int[0];
        }

        int[] ret = new int[size];
        Integer[] adTypeInts = integers.toArray(new Integer[size]);
        for (int i = 0; i < adTypeInts.length; i++) {
            ret[i] = adTypeInts[i];
        }
        return ret;
    }

    /**
     * Empty here. privateInit calls it with a wrapping callback, so mHasInit becomes true only if
     * an overriding init reports 14 through that callback.
     */
    @Override
    public void init(Activity activity, JSONObject adsInitInfo, IAdPluginCallBack callback) {

    }

    public void initAd(final Activity activity
            , final JSONObject adsInitInfo, final IAdPluginCallBack callback) {

    }

    @Override
    public void initApp(Application app) {
        // Hands the cache list to the sub-plugins. Calling it again re-hands the same vector,
        // which changes nothing.
        initCacheList();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        ZGLog.e(TAG, mAdsId + " onDestroy");
        // The wifi receiver is unregistered before the sub-plugins are destroyed, so a pending
        // wait cannot start a sub-plugin after destroy.
        unregisterWifiReceiver();

        for (Map.Entry<Integer, Object> entry : sPlugins.entrySet()) {
            Object adPlugin = entry.getValue();
            if (adPlugin instanceof AdRootInherit) {
                ((AdRootInherit)adPlugin).onDestroy(activity);
            }
        }
    }

    @Override
    public void onKillProcess(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {

    }

    @Override
    public void onPause(Activity activity) {
        ZGLog.e(TAG, mAdsId + " onPause");

        for (Map.Entry<Integer, Object> entry : sPlugins.entrySet()) {
            Object adPlugin = entry.getValue();
            if (adPlugin instanceof AdRootInherit) {
                ((AdRootInherit)adPlugin).onPause(activity);
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        ZGLog.e(TAG, mAdsId + " onResume");

        for (Map.Entry<Integer, Object> entry : sPlugins.entrySet()) {
            Object adPlugin = entry.getValue();
            if (adPlugin instanceof AdRootInherit) {
                ((AdRootInherit)adPlugin).onResume(activity);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    /**
     * Entry point for initialization. If initApp has not already shared the cache list, it is
     * shared here. A null adsInitInfo reports 15 and init is never called.
     */
    public void privateInit(final Activity activity
            , final JSONObject adsInitInfo, final IAdPluginCallBack callback) {
        if (!isInitCache) {
            initCacheList();
        }

        if (adsInitInfo != null) {

            IAdPluginCallBack iAdPluginCallBack = new IAdPluginCallBack() {
                @Override
                public void onFinish(int msgType, String msg, JSONObject extra) {
                    // 14 marks SDK init success. It sets mHasInit, which displayAd checks, and
                    // then starts the sub-plugins on the main thread.
                    if (msgType == 14) {
                        mHasInit = true;
                        ZGLog.e(TAG, mAdsId + "初始化成功");
                        AdUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                subPluginInit(activity, adsInitInfo);
                            }
                        });
                    }

                    // Every result, including 14, is passed on to the caller's callback after the
                    // local handling.
                    callback.onFinish(msgType, msg, extra);
                }
            };

            // Stored before init is called, so the parameter methods can already read it if init
            // answers synchronously.
            mAdsInitInfo = adsInitInfo;
            ZGLog.e(TAG, mAdsId + " 初始化参数:" + adsInitInfo);
            init(activity, adsInitInfo, iAdPluginCallBack);
        } else {
            callback.onFinish(15, "adsInitInfo反射过程中丢失", null);
        }
    }

    @Override
    public void removeAd(final Activity activity, final int adType, JSONObject jsonObject, final IAdPluginCallBack callback) {
        // Unlike displayAd, there is no mHasInit check here, and a failure while posting reports
        // 19 instead of 6.
        if (activity == null || activity.isFinishing()) {
            callback.onFinish(17, "activity is null or finish", null);
            return;
        }

        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            callback.onFinish(17, "activity isDestroyed", null);
            return;
        }

        try {
            AdUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Only banner, native icon and native JSON plugins are removed. Other kinds
                    // and unknown types finish without calling the callback.
                    if (sPlugins.containsKey(adType)) {
                        Object adPlugin = sPlugins.get(adType);
                        ZGLog.e(TAG, mAdsId + "移除 " + adPlugin);
                        if (adPlugin instanceof ABanner) {
                            if (jsonObject == null) {
                                callback.onFinish(6, "jsonObject is null", null);
                                return;
                            }

                            ABanner plugin = (ABanner) adPlugin;
                            String placementId = jsonObject.optString("placementId");
                            plugin.removeAd(activity, adType, placementId, jsonObject, callback);
                        } else if (adPlugin instanceof AIconNative) {

                            if (jsonObject == null) {
                                callback.onFinish(6, "jsonObject is null", null);
                                return;
                            }

                            AIconNative plugin = (AIconNative) adPlugin;
                            String placementId = jsonObject.optString("placementId");
                            plugin.removeAd(activity, adType, placementId, jsonObject, callback);

                        } else if (adPlugin instanceof AIconNativeJson) {
                            if (jsonObject == null) {
                                callback.onFinish(6, "jsonObject is null", null);
                                return;
                            }
                            AIconNativeJson plugin = (AIconNativeJson) adPlugin;
                            String placementId = jsonObject.optString("placementId");
                            plugin.removeAd(activity, adType, placementId, jsonObject, callback);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinish(19, e.getMessage(), null);
        }
    }
}
