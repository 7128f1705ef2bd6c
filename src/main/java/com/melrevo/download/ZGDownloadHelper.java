/*
 * Implements IDownload by looking up each method by name and parameter types on a class loaded in
 * the constructor and calling it on one instance created there. isSupport is true only when both
 * loading and instantiating succeed. Every operation goes through invoke, which turns any lookup
 * or call failure into null. Callers therefore receive null, or "-1" from the start methods,
 * instead of exceptions.
 */
package com.melrevo.download;

import android.app.Application;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Bridges to com.lannoria.zgdownload.ZGDownload through reflection, so this class loads whether or
 * not that class is on the classpath.
 */
class ZGDownloadHelper implements IDownload {
    private boolean mSupport = false;
    private Class<?> downloadClass = null;
    private Object instance = null;

    ZGDownloadHelper() {
        try {
            downloadClass = Class.forName("com.lannoria.zgdownload.ZGDownload");
            if (downloadClass != null) {
                instance = downloadClass.newInstance();
            }
            mSupport = true;
        } catch (Exception e) {
            e.printStackTrace();
            mSupport = false;
        }
    }

    /**
     * parameters and values must be both non-null or both null; a mixed pair skips the call and
     * yields null. getMethod finds only public methods, matched on exactly these parameter types.
     */
    private Object invoke(String mothonName, Class<?>[] parameters, Object[] values) {
        if (instance == null || downloadClass == null) {
            return null;
        }
        Object result = null;
        if (parameters != null && values != null) {
            try {
                Method add = downloadClass.getMethod(mothonName, parameters);
                result = add.invoke(instance, values);
            } catch (Exception e) {
                // 反射调用失败时返回 null
            }
        } else if (parameters == null && values == null) {
            try {
                Method add = downloadClass.getMethod(mothonName);
                result = add.invoke(instance);
            } catch (Exception e) {
                // 反射调用失败时返回 null
            }
        }
        return result;
    }

    @Override
    public void deleteDownload(String taskKey) {
        invoke("deleteDownload", new Class[] { String.class }, new Object[] { taskKey });
    }

    @Override
    public List<ZGDownloadInfo> getAllDownloadInfo() {
        Object result = invoke("getAllDownloadInfo", null, null);
        // The cast is unchecked, so element types are checked only when elements are read.
        return result != null ? (List<ZGDownloadInfo>) result : null;
    }

    @Override
    public ZGDownloadInfo getDownloadInfo(String taskKey) {
        Object result = invoke("getDownloadInfo", new Class[] { String.class }, new Object[] { taskKey });
        return result != null ? (ZGDownloadInfo) result : null;
    }

    @Override
    public void initApp(Application app) {
        invoke("initApp", new Class[] { Application.class }, new Object[] { app });
    }

    boolean isSupport() {
        return mSupport;
    }

    @Override
    public void pauseDownload(String taskKey) {
        invoke("pauseDownload", new Class[] { String.class }, new Object[] { taskKey });
    }

    @Override
    public void resumeDownload(IDownloadListener listener) {
        invoke("resumeDownload", new Class[] { IDownloadListener.class }, new Object[] { listener });
    }

    @Override
    public void resumeDownload(String taskKey) {
        invoke("resumeDownload", new Class[] { String.class }, new Object[] { taskKey });
    }

    @Override
    public String startDownload(String url, String folder, String filename, IDownloadListener listener) {
        Object result = invoke("startDownload",
                new Class[] { String.class, String.class, String.class, IDownloadListener.class },
                new Object[] { url, folder, filename, listener });
        // Any result that is not a String, including one from a void or failed call, maps to "-1".
        return (result != null && result instanceof String) ? result.toString() : "-1";
    }

    public String startDownload2(String url, String folder, String filename, IDownloadListener listener) {
        Object result = invoke("startDownload2",
                new Class[] { String.class, String.class, String.class, IDownloadListener.class },
                new Object[] { url, folder, filename, listener });
        // Same conversion as startDownload, applied to the result of the target's startDownload2.
        return (result != null && result instanceof String) ? result.toString() : "-1";
    }
}
