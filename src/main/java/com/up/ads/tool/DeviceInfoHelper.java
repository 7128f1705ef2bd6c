/*
 * Gathers device and app facts from Settings, Build, PackageManager and resources. Most getters
 * here catch failures and return "", 0, "p", "none" or false instead of throwing. The advertising
 * id is never read on the caller's thread: loadGaid fetches it once on the work pool and stores it
 * in SpHelper, and getGaid only reads that stored value. Both steps are gated by
 * AccessPrivacyInfoManager.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.util.Locale;

/**
 * Device and app facts the ad SDK sends with its requests.
 */
public class DeviceInfoHelper {
    /** SpHelper key of the advertising id read last. */
    private static final String KEY_GAID = "key_gaid";

    /**
     * Set when a background read is queued and cleared when it ends; loadGaid returns early while
     * it is set.
     */
    private static volatile boolean sGaidLoading;

    /** Reads the advertising id in the background, so getGaid has it later. */
    public static void init(Context context) {
        // Only starts the background read; a getGaid right after init still returns "" until the
        // read finishes.
        loadGaid(context);
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** The Android id. */
    public static String getAId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return getAId(context);
    }

    /** The analytics device id. */
    public static String getDId(Context context) {
        return UpAnalysis.getDId(context);
    }

    /**
     * The advertising id last read, "" when none was read yet (it is then read in the background)
     * and "" while the privacy config does not allow it. Never blocks.
     */
    public static String getGaid(Context context) {
        // The privacy check comes before the stored value, so an id saved earlier is withheld once
        // access is disallowed.
        if (context == null || !AccessPrivacyInfoManager.isGetGaidAllowed(context)) {
            return "";
        }
        String gaid = SpHelper.getString(context, KEY_GAID);
        // An empty store starts a read and answers "" this time. A later call, after the read has
        // stored the id, returns it.
        if (TextUtils.isEmpty(gaid)) {
            loadGaid(context);
            return "";
        }
        return gaid;
    }

    private static void loadGaid(Context context) {
        if (context == null || sGaidLoading || !AccessPrivacyInfoManager.isGetGaidAllowed(context)) {
            return;
        }
        sGaidLoading = true;
        // Holds the application context, so the background task keeps no Activity alive.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String gaid = AdIdFetcher.getAdvertisingId(app);
                    // Checked again because the privacy setting may change while the id is being
                    // read.
                    if (!TextUtils.isEmpty(gaid) && AccessPrivacyInfoManager.isGetGaidAllowed(app)) {
                        SpHelper.putString(app, KEY_GAID, gaid);
                        TrackingHelper.addToConfigMap("__gaid", gaid);
                    }
                } finally {
                    // In finally, so a throw from the fetch still clears the flag and a later
                    // getGaid can try again.
                    sGaidLoading = false;
                }
            }
        });
    }

    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Throwable t) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** "l" in landscape, "p" otherwise. */
    public static String getOrientation(Context context) {
        try {
            // Portrait, square and undefined all map to "p".
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "l" : "p";
        } catch (Throwable t) {
            return "p";
        }
    }

    /** The locale as language_COUNTRY, e.g. "en_US". */
    public static String getLocale(Context context) {
        Locale locale = Locale.getDefault();
        try {
            if (context != null) {
                // The Throwable catch also covers platforms where getLocales is not available; the
                // JVM default locale is kept then.
                locale = context.getResources().getConfiguration().getLocales().get(0);
            }
        } catch (Throwable ignored) {
        }
        return locale.toString();
    }

    public static String getDmWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.valueOf(dm.widthPixels);
    }

    public static String getDmHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return String.valueOf(dm.heightPixels);
    }

    /** Whether the Facebook app is installed. */
    public static boolean hasFB(Context context) {
        try {
            // PackageManager throws when the package is not installed, which lands in the catch
            // and gives false.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** "wifi", "2g", "3g", "4g", "na" (unknown) or "none". */
    public static String getNetWorkType(Context context) {
        try {
            // Lower-cased with Locale.US, so the result does not depend on the device's language
            // (for example a Turkish dotless i).
            return Util.getNetworkSubTypeName(context).toLowerCase(Locale.US);
        } catch (Throwable t) {
            return "none";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return Util.isNetworkAvailable(context);
    }
}
