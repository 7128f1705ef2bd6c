package com.lannoria.gamelib.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.basic.GameBaseInfo;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkAnalytics;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkException;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkPush;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkVideo;
import com.lannoria.gamelib.plugin.sdk.ThirdSdkVoice;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.define.ReportConstant;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.BaseUtils;
import com.melrevo.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkHelper {

    private static final String TAG = "GAMESDK_INIT";
    private static final String BUILD_APP_PROPERTIES = "build_app.properties";

    /**
     * 63-character alphabet used by encode.
     */
    private final static String CODE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ9876543210_";

    /**
     * Shifts each character 7 places forward in CODE, wrapping modulo 63. 'a' (0) becomes 'h', and
     * '9' (52) becomes '2' (59). A character outside CODE, such as '.', is treated as '_' (62) and
     * becomes 'g' (6). Because of this, '.' and '_' encode the same way and cannot be told apart.
     */
    private static String encode(String str) {
        int len = CODE.length();
        char[] ch = str.toCharArray();
        int shift = 7;
        for (int i = 0; i < ch.length; i++) {
            int index = CODE.indexOf(ch[i]);
            if (-1 == index) {
                index = len - 1;
            }
            index = (index + shift) % len;
            ch[i] = CODE.charAt(index);
        }
        return new String(ch);
    }

    /**
     * Skipped when no analytics SDK is configured. Reports code 5017 as success after init, or as
     * failed if building the extras throws.
     */
    private static void initAnalytics(Context context) {
        if (TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getAnalytics())) {
            return;
        }
        try {
            JSONObject extras = new JSONObject();
            extras.put("channel", GameSDKJava.sGameBaseInfo.getChannel());
            ThirdSdkAnalytics.getInstance().init(context, extras);
            // 集成SDK成功后返回给后台打点
            ReportConstant.reportData(5, 5017, "success");
        } catch (JSONException e) {
            ReportConstant.reportData(5, 5017, "failed");
            e.printStackTrace();
        }
    }

    /**
     * The exception SDK always starts, and push starts whenever it is configured. Analytics, voice
     * and video also need credited to be true.
     */
    public static void initAppForPlugin(Application app, boolean credited) {
        new ThirdSdkException().initApp(app);
        if (!TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getPush())) {
            new ThirdSdkPush().initApp(app);
        }
        if (credited && !TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getAnalytics())) {
            ThirdSdkAnalytics.getInstance().initApp(app);
        }
        if (credited && !TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getVoice())) {
            new ThirdSdkVoice().initApp(app);
        }
        if (credited && !TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getVideo())) {
            new ThirdSdkVideo().initApp(app);
        }
    }

    public static void initConfig(Context context) {
        // May be null, for example when the file is absent; then sGameBaseInfo is left unchanged.
        JSONObject object = FileUtils.getJSONObjectForFile(context, BUILD_APP_PROPERTIES);
        GameBaseInfo baseInfo = null;
        if (object != null) {
            try {
                String jsonStr = object.toString();
                // Malformed JSON is only logged; baseInfo stays null and the rest of initConfig is
                // skipped.
                baseInfo = new Gson().fromJson(jsonStr, GameBaseInfo.class);
                ZGSDKForLannoRia.setZGSDKBaseInfo(object);
                setZGSDKExtParams(baseInfo);
            } catch (JsonSyntaxException e) {
                ZGLog.e(TAG, "initConfig exception");
            }
        }
        if (baseInfo != null) {
            int gameId = baseInfo.getGameId();
            // A game id of 0 falls back to appId parsed as a number; a non-numeric appId leaves it
            // at 0.
            if (gameId == 0) {
                try {
                    gameId = Integer.parseInt(baseInfo.getAppId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            baseInfo.setGameId(gameId);
            // These re-register the ids already added in setZGSDKExtParams, now as the resolved
            // int.
            ZGSDKForLannoRia.addAppExtInfo("gameId", baseInfo.getGameId());
            ZGSDKForLannoRia.addAppExtInfo("chargeGameId", baseInfo.getGameId());

            // Builds "channel.subChannel", e.g. "abc.12". This is stored as the update channel
            // before any market suffix is appended.
            StringBuilder updateChannel = new StringBuilder();
            updateChannel.append(baseInfo.getChannel()).append('.');
            updateChannel.append(baseInfo.getSubChannel());
            baseInfo.setUpdateChannel(updateChannel.toString());

            // A debug file on external storage takes precedence over the mmiap.xml packaged in the
            // app.
            String mc = parseDebugChannel(context); // 优先使用调试用的渠道号
            if (TextUtils.isEmpty(mc)) {
                mc = parseMarketChannel(context); // 安装包内的渠道号
            }
            if (!TextUtils.isEmpty(mc)) {
                // For example, "abc.12" becomes "abc.12.m7", and "m7" is also kept as the market
                // channel.
                updateChannel.append('.').append(mc);
                baseInfo.setMarketChannel(mc);
            }

            ZGSDKForLannoRia.addAppExtInfo("oCh", encode(updateChannel.toString()));

            // 读取新的channel号
            SharedPreferences sp = context.getSharedPreferences("NEWCHANNEL", Context.MODE_PRIVATE);
            // A non-empty channel saved under NEWCHANNEL overrides the one built here.
            String channel = sp.getString("channel", "");

            if (!TextUtils.isEmpty(channel)) {
                baseInfo.setChannel(channel);
            } else {
                baseInfo.setChannel(updateChannel.toString());
            }
            ZGSDKForLannoRia.addAppExtInfo("channel", baseInfo.getChannel());
            // The version comes from assets Config.txt; 0 means no entry was found, so the
            // existing version is kept.
            int version = VersionUtils.getDefaultVersion(context, gameId);
            if (version != 0) {
                baseInfo.setGameVersion(version);
            }
            // Published only after every field above has been resolved.
            GameSDKJava.sGameBaseInfo = baseInfo;
        }
    }

    /**
     * Order is analytics, then push, then video; each one returns early when its SDK is not
     * configured.
     */
    public static void initForPlugin(Context context) {
        initAnalytics(context);
        initPush(context);
        initVideo(context);
    }

    private static void initPush(Context context) {
        if (TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getPush())) {
            return;
        }
        try {
            JSONObject extras = new JSONObject();
            extras.put("packageName", AndroidUtils.getPackageName(context));
            extras.put("channel", GameSDKJava.sGameBaseInfo.getChannel());
            new ThirdSdkPush().init(context, extras);
            // 集成SDK成功后返回给后台打点
            ReportConstant.reportData(5, 5012, "success");
        } catch (JSONException e) {
            ReportConstant.reportData(5, 5012, "failed");
            e.printStackTrace();
        }
    }

    private static void initVideo(Context context) {
        if (TextUtils.isEmpty(GameSDKJava.sGameBaseInfo.getVideo())) {
            return;
        }
        new ThirdSdkVideo().init(context);
    }

    /**
     * Kills the current process.
     */
    public static void killProcessByPid() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    /**
     * Returns null without reading the file if the read permission is required and missing, if
     * storage is not mounted, or if mmiap_debug.xml is absent from the storage root.
     */
    private static String parseDebugChannel(Context context) {
        String channel = null;
        if (PermissionUtils.needCheckPermissions(context)
                && !PermissionUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return channel;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), "mmiap_debug.xml");

            InputStream inputStream = null;
            if (file.exists()) {
                try {
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                String xml = BaseUtils.convertStreamToString(inputStream);
                channel = BaseUtils.parseXmlByTag(xml, "channel");
            }
        }
        return channel;
    }

    private static String parseMarketChannel(Context context) {
        // 解析APK包的渠道号
        ClassLoader classLoader = context.getClass().getClassLoader();
        // Resolved through the class loader of the context's class; returns null when the app
        // doesn't bundle the file.
        InputStream inputStream = classLoader.getResourceAsStream("mmiap.xml");
        if (inputStream == null) {
            return null;
        }

        String xml = BaseUtils.convertStreamToString(inputStream);
        String channel = BaseUtils.parseXmlByTag(xml, "channel");
        return channel;
    }

    /**
     * A non-zero game id replaces appId as the registered id, as a string. initConfig later
     * re-registers it after the appId fallback.
     */
    private static void setZGSDKExtParams(GameBaseInfo baseInfo) {
        String mAppId = baseInfo.getAppId();
        int gameId = baseInfo.getGameId();
        if (gameId != 0) {
            mAppId = String.valueOf(gameId);
        }
        ZGSDKForLannoRia.addAppExtInfo("gameId", mAppId);
        ZGSDKForLannoRia.addAppExtInfo("chargeGameId", mAppId);
        ZGSDKForLannoRia.addAppExtInfo("embedGameId", baseInfo.getEmbdeGameId());
        ZGSDKForLannoRia.addAppExtInfo("orientation", baseInfo.getOrientation());
        ZGSDKForLannoRia.addSpecialConfig("package_type", baseInfo.getPackageType());
        ZGSDKForLannoRia.addSpecialConfig("game_type", baseInfo.getGameType());
    }
}
