/*
 * Routes analytics calls to one of two optional analytics backends, chosen afresh on every call by
 * probing the classpath through Util. If the outer SDK class is present, AnalysisHelper gets the
 * call. Otherwise AnalysisCore gets it, but only when its own class is present, and with neither
 * present the call does nothing. A static flag lets only the first successful init take effect.
 * Getters catch any Throwable and fall back to an empty string, while the log, count and
 * setCustomerId methods let backend exceptions propagate.
 */
package com.up.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.up.ads.tool.LogHelper;
import com.up.ads.tool.analysis.AnalysisCore;
import com.up.ads.tool.analysis.AnalysisHelper;

import java.util.List;
import java.util.Map;

public class UpAnalysis {

    /** 统计SDK是否已经初始化 */
    private static boolean sChannelInited = false;

    /**
     * sChannelInited becomes true only when both ids are non-empty, and on the inner path only
     * when the core class also exists. For example, a first call with an empty channelId leaves
     * the flag false, so a later call with both ids still initializes.
     */
    public static void init(Context context, String productId, String channelId) {
        // Passing the application context means the backend gets a context tied to the process,
        // not to the calling Activity or Service.
        context = context.getApplicationContext();
        Log.i(LogHelper.tag, "productId:" + productId);
        Log.i(LogHelper.tag, "channelId:" + channelId);
        if (!Util.analysisSdkExists()) {
            Log.i(LogHelper.tag, "没有单独接入统计SDK，使用内部统计");
            // 内置SDK，需要传递是否使用新的统计host
            if (Util.analysisCoreSdkExists() && !sChannelInited && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelId)) {
                // ReportConfig.useNewHost is read here, so it must be set before init to affect
                // the core backend; the outer path never receives it.
                AnalysisCore.init(context, productId, channelId, ReportConfig.useNewHost);
                sChannelInited = true;
            }

            // This logs false when initialization was skipped, for example on an empty id or a
            // missing core class.
            Log.i(LogHelper.tag, "finish to init analysis SDK：" + sChannelInited);
        } else {
            Log.i(LogHelper.tag, "已经单独接入了统计SDK, 不使用内部统计");
            // Same once-only guard as the inner path, but with no class check for AnalysisHelper,
            // because analysisSdkExists already confirmed it.
            if (!sChannelInited && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelId)) {
                AnalysisHelper.init(context, productId, channelId);
                sChannelInited = true;
                Log.i(LogHelper.tag, "outer sdk inited:" + sChannelInited);
            }
        }
    }

    /**
     * The Context parameter is ignored by every log and count overload; only key and value reach
     * the backend.
     */
    public static void log(Context context, String key, List<Map<String, String>> value) {
        if (!Util.analysisSdkExists()) {
            if (Util.analysisCoreSdkExists()) {
                AnalysisCore.logList(key, value);
            }
        } else {
            AnalysisHelper.logList(key, value);
        }
    }

    public static void log(Context context, String key, String value) {
        if (!Util.analysisSdkExists()) {
            if (Util.analysisCoreSdkExists()) {
                AnalysisCore.log(key, value);
            }
        } else {
            AnalysisHelper.log(key, value);
        }
    }

    public static void log(Context context, String key, Map<String, String> value) {
        if (!Util.analysisSdkExists()) {
            if (Util.analysisCoreSdkExists()) {
                AnalysisCore.logMap(key, value);
            }
        } else {
            AnalysisHelper.logMap(key, value);
        }
    }

    /**
     * A bare tag maps to AnalysisHelper.logEvent on the outer path but to AnalysisCore.log on the
     * core path.
     */
    public static void log(Context context, String tag) {
        if (!Util.analysisSdkExists()) {
            if (Util.analysisCoreSdkExists()) {
                AnalysisCore.log(tag);
            }
        } else {
            AnalysisHelper.logEvent(tag);
        }
    }

    public static void count(Context context, String tag) {
        if (!Util.analysisSdkExists()) {
            if (Util.analysisCoreSdkExists()) {
                AnalysisCore.count(tag);
            }
        } else {
            AnalysisHelper.count(tag);
        }
    }

    /**
     * Passing false only logs a warning and calls neither backend. Any Throwable from enabling
     * debug mode is printed and swallowed.
     */
    public static void enableDebugMode(boolean enable) {
        if (!enable) {
            LogHelper.warn("聚合广告统计包，不开启debug模式！！！");
        } else {
            LogHelper.warn("聚合广告统计包，开启debug模式！！！");
            try {
                if (!Util.analysisSdkExists()) {
                    if (Util.analysisCoreSdkExists()) {
                        AnalysisCore.enableDebugMode(true);
                    }
                } else {
                    AnalysisHelper.enableDebugMode(true);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when neither backend exists, when the backend returns null, or when it throws.
     */
    public static String getDId(Context context) {
        String dId = "";
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    dId = AnalysisCore.getDid(context);
                }
            } else {
                dId = AnalysisHelper.getDid(context);
            }
            if (null == dId) {
                dId = "";
            }
        } catch (Throwable e) {
            Log.i(LogHelper.tag, "Analysis getDId exception:" + e);
            e.printStackTrace();
        }
        return dId;
    }

    public static String getAId(Context context) {
        String aId = "";
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    aId = AnalysisCore.getAid(context);
                }
            } else {
                aId = AnalysisHelper.getAid(context);
            }
            if (null == aId) {
                aId = "";
            }
        } catch (Throwable e) {
            Log.i(LogHelper.tag, "Analysis getAId exception:" + e);
            e.printStackTrace();
        }

        return aId;
    }

    /**
     * A backend null is returned unchanged, with no conversion to "". The empty default applies
     * only when neither backend exists or one throws.
     */
    public static String getOpenId(Context c) {
        String ret = "";
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    ret = AnalysisCore.getOpenId(c);
                }
            } else {
                ret = AnalysisHelper.getOpenId(c);
            }
        } catch (Throwable e) {
            Log.i(LogHelper.tag, "Analysis getOpenId exception:" + e);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Failures are printed and swallowed, so callers cannot tell whether privacy access was
     * actually disabled.
     */
    public static void disableAccessPrivacyInformation() {
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    AnalysisCore.disableAccessPrivacyInformation();
                }
            } else {
                AnalysisHelper.disableAccessPrivacyInformation();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户id(客户id)
     */
    public static void setCustomerId(String customerId) {
        // Not wrapped in try, so a backend exception reaches the caller.
        if (!Util.analysisSdkExists()) {
            if (Util.analysisCoreSdkExists()) {
                AnalysisCore.setCustomerId(customerId);
            }
        } else {
            AnalysisHelper.setCustomerId(customerId);
        }
    }

    /**
     * 获取已设置的用户id
     */
    public static String getUserId() {
        // Returns the backend value directly; "" is used only when no backend exists or one
        // throws.
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    return AnalysisCore.getUserId();
                }
            } else {
                return AnalysisHelper.getUserId();
            }
        } catch (Throwable e) {
            return "";
        }

        return "";
    }

    /**
     * 获取已设置的用户id，同 {@link #getUserId()}
     */
    public static String getUserId(Context context) {
        // The context is not used; the call is identical to getUserId().
        return getUserId();
    }

    /**
     * 获取customerId
     */
    public static String getCustomerId() {
        // Same fallback as getDId: a null result or any Throwable yields "".
        String customerId = "";
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    customerId = AnalysisCore.getCustomerId();
                }
            } else {
                customerId = AnalysisHelper.getCustomerId();
            }
            if (null == customerId) {
                customerId = "";
            }
        } catch (Throwable e) {
            Log.i(LogHelper.tag, "Analysis getCustomerId exception:" + e);
            e.printStackTrace();
        }
        return customerId;
    }

    /**
     * 获取已设置的产品Id
     */
    public static String getProductId(Context context) {
        // The core backend is asked without a context, while the outer backend receives it.
        try {
            if (!Util.analysisSdkExists()) {
                if (Util.analysisCoreSdkExists()) {
                    return AnalysisCore.getProductId();
                }
            } else {
                return AnalysisHelper.getProductId(context);
            }
        } catch (Throwable e) {
            return "";
        }

        return "";
    }
}
