/*
 * Lists non-system installed apps as IAppInfo records, each carrying an uppercase-hex MD5
 * fingerprint of its signing certificates. Packages whose icon loads as null are skipped. A second
 * PackageManager lookup per app fetches the signatures.
 */
package com.lannoria.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;

import com.lannoria.common.IAppInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class PackageInfoTools {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static List<IAppInfo> getAppList(Context context) {
        List<IAppInfo> appinfos = new ArrayList<IAppInfo>();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
            for (PackageInfo pak : installedPackages) {
                ApplicationInfo appinfo = pak.applicationInfo;
                // 去除系统应用，只拿到第三方用户安装的应用
                if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                Drawable img = appinfo.loadIcon(pm);
                if (img != null) {
                    IAppInfo info = new IAppInfo();
                    info.setPackageName(pak.packageName);
                    info.setApplicationName(pm.getApplicationLabel(pak.applicationInfo).toString());
                    // The install time is written as the millisecond epoch value in text, and
                    // versionCode is written likewise as text.
                    info.setFirstInstallTime(pak.firstInstallTime + "");
                    info.setVersionName(pak.versionName);
                    info.setVersionCode(pak.versionCode + "");
                    try {
                        PackageInfo packages = pm.getPackageInfo(info.getPackageName(),
                                PackageManager.GET_SIGNATURES);
                        info.setSignature(signatureMD5(packages.signatures));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // A package not found by the second lookup gets the signature text
                        // "error".
                        info.setSignature("error");
                    }

                    appinfos.add(info);
                }
            }
        } catch (Throwable ex) {
        }
        // Any Throwable in the loop stops it, so the list holds only the apps gathered up to that
        // point.
        return appinfos;
    }

    private static String signatureMD5(Signature[] signs) {
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance("MD5");
            // All signatures are fed into one digest in array order, and null input gives the MD5
            // of empty data. Any exception yields an empty string.
            if (signs != null) {
                for (Signature sig : signs) {
                    digest.update(sig.toByteArray());
                }
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHexString(byte[] ba) {
        StringBuilder sb = new StringBuilder(ba.length * 2);
        for (int i = 0; i < ba.length; i++) {
            // Masking before the shift avoids sign extension: byte 0xAB (-85) gives 0xA0>>>4 = 10,
            // which is 'A', and then 0x0B gives 'B'. So 16 bytes yield 32 characters.
            sb.append(HEX_DIGITS[(ba[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[ba[i] & 0x0f]);
        }
        return sb.toString();
    }
}
