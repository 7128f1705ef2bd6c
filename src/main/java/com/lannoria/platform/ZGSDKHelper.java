package com.lannoria.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lannoria.platform.define.ReportConstant;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.model.init.ZGSDKSwitchInfo;
import com.lannoria.plugin.ExternalPluginDispatcher;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.service.RequestUtils;
import com.melrevo.log.ZGLog;
import com.melrevo.net.NetworkManager;
import com.melrevo.report.Reporter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the SDK does at start-up, when plugins are due (first login) and after a login.
 */
public class ZGSDKHelper {

    private static final String TAG = "ZGSDKHelper";

    /**
     * Loads the config (when the application has not done it yet), starts the network layer,
     * asks the server for its switches and sends the reports kept in the report database.
     */
    public static void startUpInit(Context context) {
        ZGBaseConfigHelper helper = ZGBaseConfigHelper.getInstance();
        if (helper.getSDKConfig() == null) {
            helper.onApplicationCreate((Application) context.getApplicationContext());
        }
        if (!NetworkManager.getInstance().isHadInitNetwork()) {
            NetworkManager.getInstance().init(context);
        }
        requestSwitch();
        // reports that waited in the report database while there was no network go out now
        Map<String, Object> publicMap = RequestUtils.getUrlParam();
        RequestUtils.appendBaseParams(publicMap);
        Reporter.getInstance().commonReportPackage(publicMap, context);
    }

    /**
     * Starts the plugin SDKs of the config other than the default one (ZGSDK.init started it),
     * the external plugins and, with an Activity, the ads plugins.
     */
    public static void initPlugin(final Context context) {
        ZGSDKConfig config = ZGBaseConfigHelper.getInstance().getSDKConfig();
        String sdkDefault = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        if (config != null && config.getInitSdkList() != null) {
            ArrayList<String> others = new ArrayList<>(config.getInitSdkList());
            others.remove(sdkDefault);
            ZGInit.initThirdSdk(context, others, sdkDefault, null);
        }
        ExternalPluginDispatcher.getInstance().init(context);

        if (context instanceof Activity
                && !TextUtils.isEmpty(ZGBaseConfigHelper.getInstance().getBaseInfo().getAdsPlugin())) {
            new RequestApi().getAdsInitInfo(new IRequestCallback() {
                @Override
                public <T> void onFinished(T data, JSONObject json) {
                    JSONObject adsInfo = json.optJSONObject("data");
                    ZGInit.initAdsPlugin((Activity) context, adsInfo == null ? new JSONObject() : adsInfo,
                            new IAdPluginCallBack() {
                                @Override
                                public void onFinish(int code, String msg, JSONObject extra) {
                                    ZGLog.i(TAG, "ads plugin init: " + code + " " + msg);
                                }
                            });
                }

                @Override
                public void onError(String msg) {
                    ZGLog.e(TAG, "ads init info: " + msg);
                }
            });
        }
    }

    /**
     * Asks for the switches again with the user now known, and reports the login.
     */
    public static void doAfterLogin(Context context, ZGUserInfo userInfo) {
        requestSwitch();
        if (userInfo != null) {
            ReportConstant.reportData(5, 5004, userInfo.getUserId());
        }
    }

    private static void requestSwitch() {
        new RequestApi().getSDKSwitch(new IRequestCallback() {
            @Override
            public <T> void onFinished(T data, JSONObject json) {
                // the switch keeps its prefs in the config's context, set by onApplicationCreate
                if (data instanceof ZGSDKSwitchInfo && ZGBaseConfigHelper.getInstance().getContext() != null) {
                    ZGSDKSwitchInfo switchInfo = (ZGSDKSwitchInfo) data;
                    ZGBaseConfigHelper.getInstance().setSDKSwitch(switchInfo);
                    NetworkManager.getInstance().setHttpCollect(switchInfo.getHttpCollect() == 1);
                }
            }

            @Override
            public void onError(String msg) {
                ZGLog.e(TAG, "switch info: " + msg);
            }
        });
    }
}
