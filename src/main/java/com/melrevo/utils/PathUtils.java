/*
 * Lazily created singleton that resolves storage directories for the app. init must run before the
 * other methods, since they read context and appExternalDir. init takes a caller-supplied
 * directory, or else ZGSDK/<package> under external storage (created if missing), or the internal
 * files directory when external storage is not mounted. getLogcatDir builds a separate
 * ZGLog/<package> path on each call, independent of the directory init chose.
 */
package com.melrevo.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Pre-defined paths, necessary directories will be created if needed.
 */

public class PathUtils {
    private static final String LOG_DIR = "ZGLog";
    private static PathUtils sInstance;

    private Context context;
    private File appExternalDir;

    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PathUtils getInstance() {
        if (sInstance == null) {
            sInstance = new PathUtils();
        }
        return sInstance;
    }

    public void init(Context context) {
        init(context, null);
    }

    /**
     * @param context Application context
     * @param dir     Non-null value overrides the default directory
     */
    public void init(Context context, File dir) {
        this.context = context;
        this.appExternalDir = (dir != null) ? dir : buildAppExternalFilesDir();
    }

    private File buildAppExternalFilesDir() {
        // The mount state is read once, at init; later changes in storage state do not move
        // appExternalDir.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getFilesDir();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar);

        // ZGSDK/[PACKAGE_NAME]
        builder.append("ZGSDK").append(File.separatorChar);
        builder.append(context.getPackageName());
        return mkdirs(builder.toString());
    }

    private File mkdirs(String path) {
        return mkdirs(new File(path));
    }

    private File mkdirs(File dir) {
        if (!dir.exists()) {
            // The boolean from mkdirs is not checked, so callers get the path whether or not
            // creation succeeded.
            dir.mkdirs();
        }
        return dir;
    }

    public File getExternalDir() {
        return appExternalDir;
    }

    public File getExternalFile(String fileName) {
        return new File(appExternalDir, fileName);
    }

    // [EXTERNAL_STORAGE]/ZGLog/[PACKAGE_NAME]
    public String getLogcatDir() {
        final StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar);
        builder.append(LOG_DIR).append(File.separatorChar);
        builder.append(context.getPackageName());

        final File logDir = new File(builder.toString());
        // The mount state is checked only when the log directory is missing. An existing directory
        // is returned as is, while a missing one with storage unmounted gives the internal files
        // path.
        if (!logDir.exists()) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return context.getFilesDir().getAbsolutePath();
            }
            mkdirs(builder.toString());
        }

        return builder.toString();
    }

}
