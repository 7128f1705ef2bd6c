/*
 * Keeps a static handle to one private SharedPreferences file and offers typed string, int and
 * long reads and writes on it. Until init runs, every put is silently dropped and every get
 * returns its fallback, so init must come first.
 */
package com.up.ads.analysis.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.up.ads.analysis.device.DeviceInfo;

public class KeyValueStore {

    private static SharedPreferences prefs = null;

    public static void init(Context context) {

        // The file name ends with a suffix taken from DeviceInfo, so the store opened depends on
        // that value. Calling init again replaces the shared handle.
        prefs = context.getSharedPreferences("beldedor_ads_analysis_key_dic_"+DeviceInfo.getStoreSuffix(context), Context.MODE_PRIVATE);
    }

    public static boolean isReady() {

        return prefs != null;
    }

    public static void putString(String key, String value) {
        storeString(key, value);
    }

    public static void putInt(String key, int value) {
        if (isReady()) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(key, value);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // no error comes back to the caller.
            edit.apply();
        }
    }

    public static void putLong(String key, long value) {
        if (isReady()) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.apply();
        }
    }

    public static void storeString(String key, String value) {

        if (isReady()) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.apply();
        }
    }

    /**
     * A missing key gives null once the store is ready, but before init the result is an empty
     * string.
     */
    public static String getString(String key) {
        if (isReady()) {
            return prefs.getString(key, null);
        }
        return "";
    }

    public static int getInt(String key) {
        if (isReady()) {
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    public static long getLong(String key) {
        if (isReady()) {
            return prefs.getLong(key, 0);
        }
        return 0;
    }
}
