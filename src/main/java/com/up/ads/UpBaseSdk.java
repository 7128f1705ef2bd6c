package com.up.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.up.ads.tool.TrackingHelper;

/**
 * The state every part of the ad SDK shares: the application context, the debug flag of the app
 * and the switch for uploading tracking reports.
 */
public class UpBaseSdk {
    /** The SDK's version (the reports' sdk_version), sent with every tracking upload as __sdk_ver. */
    public static final String SDK_VERSION = "3006.6";

    protected static Context sContext;
    protected static boolean sOpenReporting = true;

    protected static void setContext(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            TrackingHelper.addToConfigMap("__sdk_ver", SDK_VERSION);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /** True when the app is built debuggable. */
    public static boolean isDebuggable() {
        Context context = sContext;
        if (context == null) {
            return false;
        }
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether tracking events are uploaded to the report server. */
    public static boolean isOpenReporting() {
        return sOpenReporting;
    }

    public static void setOpenReporting(boolean open) {
        sOpenReporting = open;
    }
}
