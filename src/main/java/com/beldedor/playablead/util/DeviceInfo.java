/*
 * Static helpers that read device state from system services and the sticky battery broadcast,
 * check whether a package is installed, delete file trees and copy a JSON object's top level into
 * a map. The methods share no state. Most missing services, broadcasts or failed parses end in a
 * fallback value (-1, "unknown", false or null) instead of an exception.
 */
package com.beldedor.playablead.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class DeviceInfo {

    public static boolean isLargeScreen(Context context) {
        // Masks the size class out of screenLayout; the size constants grow from small to xlarge,
        // so both large and xlarge count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The music stream's volume, or -1 when unknown. */
    public static int getMediaVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? -1 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean isMicrophoneMuted(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isMicrophoneMute();
    }

    /** "charging", "full", "discharging", "not_charging" or "unknown", from the sticky battery broadcast. */
    public static String getChargingState(Context context) {
        Intent battery = batteryIntent(context);
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "charging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "full";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "not_charging";
            default:
                return "unknown";
        }
    }

    /** The battery level in percent, or -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        Intent battery = batteryIntent(context);
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percent, truncated: level 45 of scale 100 gives 45, level 9 of scale 10 gives
        // 90, and level 2 of scale 3 gives 66; a missing or zero scale gives -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    private static Intent batteryIntent(Context context) {
        try {
            // With a null receiver, registerReceiver registers nothing and returns the last sticky
            // battery intent; any exception, including one from a null context, becomes null.
            return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        try {
            // The returned info is unused; only whether the lookup throws NameNotFoundException
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. Their results
     * are ignored, and the final exists check decides the answer. A plain file has no listing, so
     * it goes straight to delete.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that does not exist counts as deleted and returns true.
        return !file.exists() || file.delete();
    }

    /** The top-level keys of a JSON object and their values; null when the text is empty or not an object. */
    public static HashMap<String, Object> parseJsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay as org.json types: nested JSONObject or JSONArray, and
                // JSONObject.NULL for a JSON null.
                map.put(key, object.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
