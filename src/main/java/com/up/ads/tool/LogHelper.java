/*
 * Gates Android log output behind a static debug flag, using a tag that can be replaced at
 * runtime. Two gating rules coexist. logDebug, logInfo, warn, error and the two throwable variants
 * print only when debugEnabled is set. logDebugInfo, logDebugWarn and logDebugError also print
 * when UpBaseSdk reports a debuggable build; they add a "cplog: " prefix and skip null messages.
 * enableFileLogging can switch the flag on from a marker file.
 */
package com.up.ads.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.up.ads.UpBaseSdk;
import com.up.ads.analysis.device.StorageHelper;

import java.io.File;

public class LogHelper {
    public static String tag = "AdBase_1202";

    public static boolean debugEnabled = false;

    // Turns on debug logging when a "log.txt" marker file exists in the storage directory
    public static void enableFileLogging(Context context) {
        // The file check is skipped once logging is enabled, and this method never turns logging
        // off; any storage error is swallowed and leaves the flag unchanged.
        if (!debugEnabled && context != null) {
            try {
                // Despite its name, this variable holds the directory path returned by
                // StorageHelper.
                String packageName = StorageHelper.getStorageDir(context);
                if (!TextUtils.isEmpty(packageName)) {
                    File dir = new File(packageName);
                    if (dir.exists()) {
                        File log = new File(dir, "log.txt");
                        if (log.exists()) {
                            setDebugEnabled(true);
                        }
                    }
                }
            } catch (Throwable ignored) {

            }
        }
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void warnWithThrowable(String msg, Throwable throwable) {
        if (debugEnabled) {
            Log.w(tag, msg, throwable);
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        LogHelper.debugEnabled = enabled;
    }

    public static void logDebugInfo(String msg) {
        if (null != msg) {
            if (UpBaseSdk.isDebuggable() || debugEnabled) {
                Log.i(tag, "cplog: " + msg, null);
            }
        }
    }

    public static void errorWithThrowable(String msg, Throwable throwable) {
        if (debugEnabled) {
            Log.e(tag, msg, throwable);
        }
    }

    public static void logDebugWarn(String msg) {
        if (null != msg) {
            if (UpBaseSdk.isDebuggable() || debugEnabled) {
                Log.w(tag, "cplog: " + msg, null);
            }
        }
    }

    public static void logDebugError(String msg) {
        if (null != msg) {
            if (UpBaseSdk.isDebuggable() || debugEnabled) {
                Log.e(tag, "cplog: " + msg, null);
            }
        }
    }

    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String info) {
        if (debugEnabled) {
            Log.i(tag, info);
        }
    }

    public static void warn(String msg) {
        // Delegates with a null throwable, so it uses the debugEnabled-only gate and prints no
        // stack trace.
        warnWithThrowable(msg, null);
    }

    public static void error(String msg) {
        errorWithThrowable(msg, null);
    }

}
