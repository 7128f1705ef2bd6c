/*
 * Maps resource URLs to files in an app-private directory with three subdirectories: res for the
 * unpacked package, cache for finished ad files and downTemp for downloads in progress. Each
 * directory getter creates its directory when it is missing. toLocalPath turns a URL into the
 * relative name used inside those directories.
 */
package com.up.ads.util;

import android.content.Context;

import com.up.ads.UPAdsSdk;

import java.io.File;
import java.net.URL;

/**
 * 本地文件目录规划
 */
public class StorageDirs {

    /** 获取资源目录 */
    public static File getResDir() {
        File dir = new File(StorageDirs.getRootDir(),"res/");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
   
    /** 缓存文件的存放位置 */
    public static File getCacheFile(String url) {
        File dir = getCacheDir();
        String path = toLocalPath(url);
        return new File(dir, path);
    }

    /** 缓存文件夹 */
    public static File getCacheDir() {
        File dir = new File(StorageDirs.getRootDir(),"cache/");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /** 是否有缓存 */
    public static boolean hasCache(String url) {
        File file = getCacheFile(url);
        return file.exists();
    }

    /** 获取临时文件夹 */
    public static File getTempDir() {
        File dir = new File(StorageDirs.getRootDir(),"downTemp/");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    public static File getResFile(String url) {
        File dir = getResDir();
        String path = toLocalPath(url);
        return new File(dir, path);
    }

    /** 基本路径 */
    private static File getRootDir() {
        Context context = UPAdsSdk.getContext();
        // getDir creates the private directory if needed; this requires the SDK context to be set.
        File file = context.getDir("resourceBeldedorSdk", Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    protected static String toLocalPath(String urlPath) {
        // For http and https URLs only the path is kept, so the host and query are dropped, and if
        // parsing fails the whole string is used. Other strings lose everything up to their first
        // colon.
        if (urlPath.startsWith("http://") || urlPath.startsWith("https://")) {
            try {
                URL url = new URL(urlPath);
                urlPath = url.getPath();
            } catch (Throwable ex) {  }
        } else {
            int index = urlPath.indexOf(":");
            if (index >= 0) {
                urlPath = urlPath.substring(index + 1);
            }
        }

        while (urlPath.startsWith("/") || urlPath.startsWith("\\")) {
            urlPath = urlPath.substring(1);
        }

        return joinPathSegments(urlPath);
    }

    private static String joinPathSegments(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

}
