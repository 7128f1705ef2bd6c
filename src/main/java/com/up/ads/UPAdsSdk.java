package com.up.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.playable.PlayableAdSdkListener;
import com.up.ads.request.AbTestManager;
import com.up.ads.request.GdprHelper;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.channel.ReportConfig;
import com.up.channel.UpAnalysis;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The ad SDK's entry point: init with the game's activity and region, lifecycle, A/B config,
 * customer id and the privacy (GDPR) status.
 */
public class UPAdsSdk extends UpBaseSdk {

    /** Where the ad servers are chosen from: by the device (Auto), abroad, or at home. */
    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneAuto,
        UPAdsGlobalZoneForeign,
        UPAdsGlobalZoneDomestic
    }

    /** The user's answer to the privacy prompt. */
    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean isEuropeanUnionUser);
    }

    /** Manifest meta-data naming the product and channel for the analytics. */
    public static final String META_PRODUCT_ID = "up_product_id";
    public static final String META_CHANNEL_ID = "up_channel_id";

    /** True when the servers abroad are used. */
    public static boolean sIsIpForeign = true;

    private static long sInitTimestamp;
    private static boolean sInited;
    private static String sManifestPackageName;
    private static String sAbtKeySign;
    private static WeakReference<Activity> sActivity;

    /**
     * Keeps the application context and the init time, picks the servers by zone and starts
     * privacy, analytics, the online ad config and the GDPR config. A second call only updates the
     * context.
     */
    public static synchronized void init(Context context, UPAdsGlobalZone zone) {
        if (context == null) {
            LogHelper.logDebugError("UPAdsSdk init: context is null");
            return;
        }
        setContext(context);
        if (context instanceof Activity) {
            sActivity = new WeakReference<>((Activity) context);
        }
        if (sInited) {
            LogHelper.logInfo("UPAdsSdk already inited");
            return;
        }
        sInited = true;
        sInitTimestamp = System.currentTimeMillis();
        if (zone == UPAdsGlobalZone.UPAdsGlobalZoneDomestic) {
            sIsIpForeign = false;
        } else if (zone == UPAdsGlobalZone.UPAdsGlobalZoneForeign) {
            sIsIpForeign = true;
        } else {
            sIsIpForeign = !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
        }
        ReportConfig.useNewHost = sIsIpForeign;
        LogHelper.logInfo("UPAdsSdk init, zone: " + zone + ", foreign: " + sIsIpForeign);

        Context app = getContext();
        try {
            AccessPrivacyInfoManager.init(app);
        } catch (Throwable t) {
            LogHelper.error("UPAdsSdk init privacy: " + t);
        }
        try {
            UpAnalysis.init(app, readMeta(app, META_PRODUCT_ID, app.getPackageName()), readMeta(app, META_CHANNEL_ID, "default"));
        } catch (Throwable t) {
            LogHelper.error("UPAdsSdk init analysis: " + t);
        }
        OnlineConfig.getInstance().setAdSdkEventListener(new PlayableAdSdkListener());
        OnlineConfig.getInstance().init(app);
        try {
            GdprHelper.requestGdprConfig(app);
        } catch (Throwable t) {
            LogHelper.error("UPAdsSdk init gdpr: " + t);
        }
    }

    private static String readMeta(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (Throwable ignore) {
        }
        return def;
    }

    /** The game activity the SDK was started with, while it lives; null otherwise. */
    public static Activity getActivity() {
        Activity activity = sActivity == null ? null : sActivity.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }

    public static boolean isInited() {
        return sInited;
    }

    /** When init ran, in ms; 0 before. */
    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static void onApplicationPause() {
        LogHelper.logInfo("UPAdsSdk onApplicationPause");
    }

    /** Back in the foreground: the online config refreshes when it is due. */
    public static void onApplicationResume() {
        LogHelper.logInfo("UPAdsSdk onApplicationResume");
        if (sInited) {
            OnlineConfig.getInstance().onAppResumed();
        }
    }

    /** The A/B config object of a placement, or null. */
    public static JSONObject getAbtConfig(String placementId) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return AbTestManager.getInstance(sAbtKeySign).getAbTestConfig(context, placementId);
    }

    /** The A/B config of a placement as JSON text, or "" when there is none. */
    public static String getAbtConfigString(String placementId) {
        JSONObject json = getAbtConfig(placementId);
        return json == null ? "" : json.toString();
    }

    /**
     * Starts the A/B config requests: keySign is the game account, enable the flag, minInterval
     * the timeout, round and configKey the request key and secret, okVersion the retry limit and
     * versions the hosts.
     */
    public static void initAbtConfigJson(String keySign, boolean enable, int minInterval, String round,
                                         String configKey, int okVersion, String[] versions) {
        Context context = getContext();
        if (context == null) {
            LogHelper.logDebugError("initAbtConfigJson: call UPAdsSdk.init first");
            return;
        }
        if (!TextUtils.isEmpty(keySign)) {
            sAbtKeySign = keySign;
        }
        AbTestManager.getInstance(keySign).initAbtConfig(context, keySign, enable, minInterval, round, configKey, okVersion, versions);
    }

    public static void setCustomerId(String customerId) {
        UpAnalysis.setCustomerId(customerId);
    }

    /** The package name the game's manifest declares (it may differ from the running package). */
    public static void setManifestPackageName(String packageName) {
        sManifestPackageName = packageName;
    }

    public static String getManifestPackageName() {
        if (!TextUtils.isEmpty(sManifestPackageName)) {
            return sManifestPackageName;
        }
        Context context = getContext();
        return context == null ? "" : context.getPackageName();
    }

    public static AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        if (context == null) {
            return AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown;
        }
        return AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.valueOf(
                SpHelper.getInt(context, AccessPrivacyInfoManager.KEY_GDPR_STATUS));
    }

    /** Stores the user's answer (as its ordinal) and tells the server. */
    public static void updateAccessPrivacyInfoStatus(Context context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status) {
        if (context == null || status == null) {
            return;
        }
        SpHelper.putInt(context, AccessPrivacyInfoManager.KEY_GDPR_STATUS, status.ordinal());
        GdprHelper.syncGdprStatus(context, status.ordinal());
    }

    /**
     * Tells the callback the stored answer; with none stored, asks the user with the privacy
     * prompt and stores the answer.
     */
    public static void notifyAccessPrivacyInfoStatus(final Context context, final UPAccessPrivacyInfoStatusCallBack callBack) {
        if (context == null || callBack == null) {
            return;
        }
        switch (getAccessPrivacyInfoStatus(context)) {
            case UPAccessPrivacyInfoStatusAccepted:
                callBack.onAccessPrivacyInfoAccepted();
                return;
            case UPAccessPrivacyInfoStatusDefined:
                callBack.onAccessPrivacyInfoDefined();
                return;
            default:
                break;
        }
        UPAccessPrivacyInfoNotifyActivity.setStatusCallBack(new UPAccessPrivacyInfoStatusCallBack() {
            @Override
            public void onAccessPrivacyInfoAccepted() {
                updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                callBack.onAccessPrivacyInfoAccepted();
            }

            @Override
            public void onAccessPrivacyInfoDefined() {
                updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                callBack.onAccessPrivacyInfoDefined();
            }
        });
        Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack callBack) {
        GdprHelper.checkEuropeanUnionUser(context, callBack);
    }
}
