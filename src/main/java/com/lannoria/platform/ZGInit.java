/*
 * Loads platform setup from two asset property files and starts third-party plugins. One file
 * becomes the base info JSON and ZGSDKBaseInfo, and the other fills the SDK name and pay-type maps
 * used by ZGBaseConfigHelper.onApplicationCreate. initAdsPlugin starts one ad dispatcher per
 * configured ad id and saves native splash settings to preferences. The initThirdSdk overloads
 * start SDK dispatchers: only the SDK equal to defaultSdk receives the caller's callback, and
 * every other one just reports whether it succeeded.
 */
package com.lannoria.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.zgads.AdsDispatcher;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.lannoria.zgsdk.ZGErrorCode;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.BaseUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZGInit {

    /**
     * Asset holding key=value base info lines, read by buildBaseJson.
     */
    private static final String APP_CONFIG = "build_app.properties";
    /**
     * Asset mapping real SDK names to logical SDK names and pay types, read by
     * buildSDKNameAdapter.
     */
    private static final String SDK_NAME_CONFIG = "build_sdk_name.properties";

    /**
     * Returns null when the asset could not be opened or its JSON does not match ZGSDKBaseInfo.
     */
    public static ZGSDKBaseInfo buildBaseInfo(Context context) {
        JSONObject baseInfo = buildBaseJson(context);
        ZGSDKBaseInfo sdkBaseInfo = null;
        if (baseInfo != null) {
            try {
                sdkBaseInfo = new Gson().fromJson(baseInfo.toString(), ZGSDKBaseInfo.class);
            } catch (JsonSyntaxException e) {
                sdkBaseInfo = null;
            }
        }

        return sdkBaseInfo;
    }

    /**
     * 读取app设置的基本信息
     * <p/>
     * sdk_version=0.8 app_name=清明上河图 b1=b1 b2=b2 b3=b3
     *
     * @param context 用于读取assets
     * @return 基本信息，读取失败时可能为null
     */
    private static JSONObject buildBaseJson(Context context) {
        // Stays null only if the asset cannot be opened; a read error later returns the entries
        // parsed so far.
        JSONObject json = null;
        try {
            String line = null;
            InputStream in = context.getAssets().open(APP_CONFIG);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            json = new JSONObject();
            while ((line = reader.readLine()) != null) {
                if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                    continue;
                }
                // Only the text between the first and second '=' is kept as the value, so "k=a=b"
                // stores "a", and lines without '=' are skipped.
                String[] keyValue = line.split("=");

                if (keyValue.length > 1) {
                    try {
                        if (!keyValue[0].trim().equals("sdk_version")) {
                            json.putOpt(keyValue[0].trim(), keyValue[1].trim());
                        } else {
                            // sdk 版本 10.2 -> 102
                            int versionNumber = BaseUtils.parseInt(keyValue[1].trim().replace(".", ""));
                            json.putOpt(keyValue[0].trim(), versionNumber);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            in.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each line has the form "sdk-type=logic-type,logic-type". For example, "alpha-1=x-2,y-3" maps
     * alpha to the type parsed from "1", x_alpha to "2" and y_alpha to "3" in types, and maps both
     * x_alpha and y_alpha to alpha in sdks.
     */
    public static void buildSDKNameAdapter(Context context, HashMap<String, String> sdks, HashMap<String, Integer> types) {
        try {
            String line = null;
            InputStream in = context.getAssets().open(SDK_NAME_CONFIG);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                while ((line = reader.readLine()) != null) {
                    if (TextUtils.isEmpty(line) || line.startsWith("#")) {
                        continue;
                    }
                    String[] keyValue = line.split("=");

                    if (keyValue.length > 1) {
                        String[] logicSDK = keyValue[1].trim().split(",");
                        // The key and each logical entry are indexed at [0] and [1], so both must
                        // contain a '-' separator.
                        String[] trueSDK = keyValue[0].trim().split("-");
                        String sdkName = trueSDK[0];
                        types.put(sdkName, BaseUtils.parseInt(trueSDK[1]));
                        for (int i = 0; i < logicSDK.length; i++) {
                            String logic = logicSDK[i].split("-")[0];
                            String key = logic + "_" + sdkName;
                            sdks.put(key, sdkName);
                            types.put(key, BaseUtils.parseInt(logicSDK[i].split("-")[1]));
                        }
                    }
                }
            } finally {
                in.close();
                reader.close();
            }
        } catch (IOException e) {

        }
    }

    public static void initAdsPlugin(Activity activity, JSONObject jsonData, IAdPluginCallBack pluginCallback) {
        // Splash ad settings saved here are kept for the next launch; this method rewrites them
        // from the current config.
        SharedPreferences preferences = activity.getSharedPreferences("zg_native_splash_ad_initinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 清空上次保存的开屏广告配置
        String info = preferences.getString("zg_ad_initinfo", null);
        // Old settings are cleared first, so a config without a splash id leaves nothing stored.
        if (!TextUtils.isEmpty(info)) {
            editor.clear();
            editor.commit();
        }

        // Without a configured ads plugin nothing is initialised, but the old splash settings have
        // already been cleared.
        if (TextUtils.isEmpty(ZGBaseConfigHelper.getInstance().getBaseInfo().getAdsPlugin())) {
            return;
        }
        ZGSDKConfig config = ZGBaseConfigHelper.getInstance().getSDKConfig();
        if (config != null) {
            if (config.getAdsIdAlias() != null) {
                // Keys are numeric ad ids and values are ad names; the settings for id 3 are
                // looked up in jsonData under the string "3".
                SparseArray<String> idAlias = config.getAdsIdAlias();
                for (int i = 0; i < idAlias.size(); i++) {
                    String adName = idAlias.get(idAlias.keyAt(i));
                    if (!TextUtils.isEmpty(adName)) {
                        ZGLog.i("ZGINIT", "ZGInit initAdsPlugin adName：" + adName);
                        JSONObject initInfo = jsonData.optJSONObject(String.valueOf(idAlias.keyAt(i)));
                        if (initInfo != null) {
                            AdsDispatcher ads = new AdsDispatcher(adName);
                            ads.init(activity, initInfo, pluginCallback);
                            // Only entries with a nativeSplashId are stored, all under the same
                            // key, so when several qualify the last one in ascending id order
                            // wins.
                            String id = initInfo.optString("nativeSplashId");
                            if (!TextUtils.isEmpty(id)) {
                                try {
                                    // The same initInfo object already passed to ads.init also
                                    // gets the adName field added.
                                    initInfo.put("adName", adName);
                                    editor.putString("zg_ad_initinfo", initInfo.toString());
                                    ZGLog.e("zgdebug", "去存储 " + initInfo.toString());
                                    editor.commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Starts a single SDK; it receives pluginCallback only when sdkName equals defaultSdk.
     */
    public static void initDefaultSdk(final Context context, final String sdkName, final String defaultSdk, final IPluginCallback pluginCallback) {
        ZGLog.i("ZGINIT", "ZGInit initDefaultSdk sdkName：" + sdkName);

        ThirdSdkDispatcher logicSdk = new ThirdSdkDispatcher(sdkName);
        initThirdSdk(context, logicSdk, sdkName, defaultSdk, pluginCallback);
    }

    private static void initThirdSdk(final Context context, final ThirdSdkDispatcher selling, final String sdkName, final String defaultSdk,
                                     final IPluginCallback pluginCallback) {
        // An empty name or any SDK other than the default gets an internal callback that only
        // reports "name#success" or "name#failed".
        if (TextUtils.isEmpty(sdkName) || !sdkName.equals(defaultSdk)) {// 非主SDK：只上报初始化结果
            selling.init(context, new IPluginCallback() {
                @Override
                public void onFinished(ZGErrorCode errorCode, String content) {
                    if (errorCode != ZGErrorCode.SUCCEED) {
                        ReportConstant.reportData(5, 5011, sdkName + "#failed");
                    } else {
                        ReportConstant.reportData(5, 5011, sdkName + "#success");
                    }
                }
            }, null);
        } else {// 主SDK：使用调用方的回调
            // Only the default SDK's result reaches the caller, so pluginCallback fires once for
            // each list entry equal to defaultSdk.
            selling.init(context, pluginCallback, null);
        }
    }

    // 依次初始化列表中的SDK
    public static void initThirdSdk(Context context, ArrayList<String> sdks, String defaultSdk,
                                    IPluginCallback pluginCallback) {
        // Each entry gets a fresh dispatcher in list order, so a name listed twice is initialised
        // twice.
        for (int pos = 0; pos < sdks.size(); pos++) {
            String sdkName = sdks.get(pos);
            ZGLog.i("ZGINIT", "ZGInit initThirdSdk sdkName：" + sdkName);

            ThirdSdkDispatcher logicSdk = new ThirdSdkDispatcher(sdkName);
            initThirdSdk(context, logicSdk, sdkName, defaultSdk, pluginCallback);
        }
    }

}
