package com.up.ads.analysis.device;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.up.ads.analysis.prefs.KeyValueStore;
import com.up.channel.Util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Device facts for the analytics core.
 */
public class DeviceInfo {
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private static String sDeviceUuid;

    /** Network type as Util codes it: -1 none, 0 unknown, 1 wifi, 2/3/4 = 2G/3G/4G. */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return Util.TYPE_UNKNOWN;
        }
        try {
            return Util.getNetworkType(context);
        } catch (Throwable t) {
            return Util.TYPE_UNKNOWN;
        }
    }

    /** The id records carry for this device: its stored UUID. */
    public static String getDeviceId() {
        return getDeviceUuid();
    }

    /**
     * A random UUID made on first use and kept in the key-value store; "" while the store is not
     * ready.
     */
    public static synchronized String getDeviceUuid() {
        if (!TextUtils.isEmpty(sDeviceUuid)) {
            return sDeviceUuid;
        }
        if (!KeyValueStore.isReady()) {
            return "";
        }
        String uuid = KeyValueStore.getString(KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            KeyValueStore.putString(KEY_DEVICE_UUID, uuid);
        }
        sDeviceUuid = uuid;
        return uuid;
    }

    /** The Android id. */
    public static String getPrimaryId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A name-based UUID of the Android id, which does not give the Android id away. */
    public static String getSecondaryId(Context context) {
        String androidId = getPrimaryId(context);
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Suffix of the key-value store's file: one file per process, "main" for the app's own process
     * and the part after ':' for the others (preference files are not shared safely between
     * processes).
     */
    public static String getStoreSuffix(Context context) {
        String process = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        process = info.processName;
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (process == null || process.equals(context.getPackageName()) || process.indexOf(':') < 0) {
            return "main";
        }
        return process.substring(process.indexOf(':') + 1).replaceAll("[^A-Za-z0-9_]", "_");
    }
}
