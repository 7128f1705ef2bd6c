package com.up.ads.analysis.device;

import com.up.ads.tool.LogHelper;

/**
 * The analytics core's log; it prints through the SDK's log switch.
 */
public class Logger {
    public static void log(String msg) {
        LogHelper.logInfo("[analysis] " + msg);
    }

    public static void debug(String msg) {
        LogHelper.logDebug("[analysis] " + msg);
    }
}
