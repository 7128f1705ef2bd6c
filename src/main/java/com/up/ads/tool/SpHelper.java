/*
 * Wraps one private SharedPreferences file in static typed getters and setters. Getters return the
 * given default (0, false or null when no default is passed) when the key is missing, and writers
 * do nothing for a null context. Writes use apply(), which updates memory at once and writes to
 * disk in the background. millsOverOneDay builds on getLong to limit actions to once a day.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
    /**
     * One file holds every key of the SDK: A/B test caches, GDPR state and report timestamps.
     */
    public final static String SP_FILE_NAME= "beldedor_ads_sdk";


    public static void putInt(Context context, String key, int intValue) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putInt(key, intValue);

            editor.apply();
        }
    }

    public static int getInt(Context context, String key) {
        return getIntWithDefault(context, key, 0);
    }

    public static int getIntWithDefault(Context context, String key, int def) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            return pref.getInt(key, def);
        }
        return def;
    }

    public static void putLong(Context context, String key, long longValue) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putLong(key, longValue);
            editor.apply();
        }
    }

    public static long getLong(Context context, String key) {
        return getLongWithDefault(context, key, 0);
    }

    public static long getLongWithDefault(Context context, String key, long def) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            return pref.getLong(key, def);
        }
        return def;
    }

    public static void putBoolean(Context context, String key, boolean boolValue) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, boolValue);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean def) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            return pref.getBoolean(key, def);
        }
        return def;
    }

    public static boolean contains(Context context, String key) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            return pref.contains(key);
        }
        return false;
    }

    /**
     * A missing key gives null but a null context gives an empty string; callers that use
     * TextUtils.isEmpty treat both as empty.
     */
    public static String getString(Context context, String key) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE);
            String tmp = pref.getString(key, null);
            return tmp;
        }
        return "";
    }

    public static void putString(Context context, String key, String strValue) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.putString(key, strValue);
            editor.apply();
        }
    }

    /**
     * True only when more than 86,400,000 ms have passed since the stored time. A missing key
     * reads 0, so the first call is true; exactly one day gives false, and a clock set backwards
     * gives a negative gap and false.
     */
    public static boolean millsOverOneDay(Context context, String key) {
        long currTime = System.currentTimeMillis();
        long aDay = 24 * 60 * 60 * 1000; // 每天的毫秒数
        long lastTime = getLong(context, key);
        long diff = currTime - lastTime;
        return !(diff <= aDay);
    }

    /**
     * Missing keys and a null context are both no-ops.
     */
    public static void remove(Context context, String key) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_FILE_NAME,
                    Context.MODE_PRIVATE).edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
