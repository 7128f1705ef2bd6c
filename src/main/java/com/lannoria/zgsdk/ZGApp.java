package com.lannoria.zgsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.plugin.ExternalPluginDispatcher;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.sdk.ThirdSdkDroidPlugin;
import com.lannoria.plugin.zgads.AdsDispatcher;
import com.melrevo.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's Application: gives ZGSDK its context, builds the base config from the assets, and
 * runs the plugins' application-level init (now, or later through doZGSDKPlguinInit when the
 * game first asks the user).
 */
public class ZGApp extends Application {

    protected String mAppId;
    protected String mAppKey;
    /** Whether the plugins' initApp runs in onCreate; set by the subclass before super.onCreate. */
    protected boolean mDoAppInit = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        new ThirdSdkDroidPlugin().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZGSDK sdk = ZGSDK.getInstance();
        sdk.setContext(this);
        sdk.setmAppId(mAppId);
        sdk.setmAppKey(mAppKey);
        ZGBaseConfigHelper config = ZGBaseConfigHelper.getInstance();
        config.setAppId(mAppId);
        config.setAppKey(mAppKey);
        config.onApplicationCreate(this);
        PathUtils.getInstance().init(this);
        sdk.startUpInit(this);
        if (mDoAppInit) {
            doZGSDKPlguinInit();
        }
    }

    /** True in the app's own process (not in a plugin's or a web page's process). */
    public boolean inMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return getPackageName().equals(process.processName);
                }
            }
        }
        return true;
    }

    /** initApp of every SDK the config starts, of each ads plugin, and of the external plugins. */
    public void doZGSDKPlguinInit() {
        ZGSDKConfig sdkConfig = ZGBaseConfigHelper.getInstance().getSDKConfig();
        if (sdkConfig != null) {
            ArrayList<String> sdkList = sdkConfig.getInitSdkList();
            for (int i = 0; sdkList != null && i < sdkList.size(); i++) {
                new ThirdSdkDispatcher(sdkList.get(i)).initApp(this);
            }
            SparseArray<String> adsAlias = sdkConfig.getAdsIdAlias();
            if (!TextUtils.isEmpty(ZGBaseConfigHelper.getInstance().getBaseInfo().getAdsPlugin()) && adsAlias != null) {
                for (int i = 0; i < adsAlias.size(); i++) {
                    String adName = adsAlias.valueAt(i);
                    if (!TextUtils.isEmpty(adName)) {
                        new AdsDispatcher(adName).initApp(this);
                    }
                }
            }
        }
        ExternalPluginDispatcher.getInstance().initApp(this);
    }
}
