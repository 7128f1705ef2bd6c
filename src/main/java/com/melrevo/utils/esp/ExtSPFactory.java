/*
 * Hands out shared preferences for a domain, placing them under a per-domain directory on external
 * storage when it is mounted, and otherwise in the app's private shared_prefs directory. A single
 * lazily created instance holds the Context set by init and a ZenContext used for the
 * external-storage case. Each public lookup first resolves the directory with getDataDir and picks
 * its branch by whether that came back empty, so init must run before any call that may fall back
 * to the Context.
 */
package com.melrevo.utils.esp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;

import java.io.File;

/**
 * 用于创建ExtSP实例的工厂类
 */
@Keep
public class ExtSPFactory {
    private static final String TAG = "ExtSPFactory";

    private static ExtSPFactory sInstance;

    private ExtSPFactory() {

    }

    private Context mContext;
    private ZenContext mZenContext = new ZenContext();

    /**
     * Creates any missing directories on demand and returns the same path string, so callers can
     * use it inline.
     */
    private String buildPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    public static synchronized ExtSPFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ExtSPFactory();
        }

        return sInstance;
    }

    /**
     * 获取配置文件所存储的路径，外部存储未挂载时返回空字符串
     *
     * @param domain 应用使用的域名，用于作区域隔离
     * @return 配置文件所存储的路径
     */
    public String getDataDir(String domain) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "";
        }

        // With a storage root of /sdcard and domain foo, this yields /sdcard/foo/data.
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separatorChar).append(domain);
        sb.append(File.separatorChar).append("data");

        return buildPath(sb.toString());
    }

    /**
     * 获取ExtSP实例
     */
    public SharedPreferences getExtSharedPreferences(String domain, String name) {
        SharedPreferences ret = null;
        String dir = getDataDir(domain);
        if (TextUtils.isEmpty(dir)) {
            // An empty directory means external storage is unavailable, so the standard private
            // preferences keyed by name are used instead.
            ret = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        } else {
            ret = mZenContext.getSharedPreferences(dir, name);
        }

        return ret;
    }

    /**
     * 获取ExtSP文件
     */
    public File getSharedPrefsFile(String domain, String name) throws ExtSPException {
        if (mContext == null) {
            throw new ExtSPException("ExtSPFacdtory is not inited, Context is null");
        }
        String sharedPrefsDir = getDataDir(domain);
        if (TextUtils.isEmpty(sharedPrefsDir)) {
            // getDir creates and returns an app-private directory whose name is prefixed with
            // app_, so replacing app_shared_prefs with shared_prefs points at the sibling
            // directory where Context stores its preference XML. For example, .../app_shared_prefs
            // becomes .../shared_prefs, and name cfg gives .../shared_prefs/cfg.xml.
            sharedPrefsDir = mContext.getDir("shared_prefs", Context.MODE_PRIVATE).getAbsolutePath().replace("app_shared_prefs", "shared_prefs");

            File prefsFile = new File(sharedPrefsDir + File.separator + name + ".xml");
            return prefsFile;
        } else {
            return mZenContext.getSharedPrefsFile(sharedPrefsDir, name);
        }
    }

    /**
     * ExtSPFactory的初始化函数
     *
     * @param context {@link Context}实例
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * 判断ExtSP文件是否存在
     */
    public boolean isSharedPrefsFileExists(String domain, String name) throws ExtSPException {
        if (mContext == null) {
            throw new ExtSPException("ExtSPFacdtory is not inited, Context is null");
        }

        String sharedPrefsDir = getDataDir(domain);
        if (TextUtils.isEmpty(sharedPrefsDir)) {
            if (mContext == null) {
                ZGLog.e(TAG, "ExtSPFactory is not inited");
                return false;
            }

            // Uses the same path derivation as getSharedPrefsFile, but only reports whether the
            // file exists instead of returning it.
            sharedPrefsDir = mContext.getDir("shared_prefs", Context.MODE_PRIVATE).getAbsolutePath().replace("app_shared_prefs", "shared_prefs");

            File prefsFile = new File(sharedPrefsDir + File.separator + name + ".xml");
            return prefsFile.exists();
        } else {
            return mZenContext.getSharedPrefsFile(sharedPrefsDir, name).exists();
        }
    }
}
