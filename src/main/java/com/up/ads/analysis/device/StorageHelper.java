package com.up.ads.analysis.device;

import android.content.Context;

import java.io.File;

/**
 * The SDK's own directory on shared storage (falling back to the app's files directory); a
 * log.txt placed there switches the SDK's debug log on.
 */
public class StorageHelper {
    public static String getStorageDir(Context context) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(null);
        } catch (Throwable ignored) {
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
