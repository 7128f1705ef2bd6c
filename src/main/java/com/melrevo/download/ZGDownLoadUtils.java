/*
 * Static front end for downloads that forwards each call to one shared ZGDownloadHelper once
 * initApp has run. initApp sets a state code recording whether the helper found its backing
 * download class. Before that, or when the class is missing, most methods log and return null or
 * "-1" or do nothing, and the start methods also notify the listener through onNotYetStart.
 * getDownloadFile builds on getAllDownloadInfo to find an existing file for a URL.
 */
package com.melrevo.download;

import android.app.Application;

import com.melrevo.log.ZGLog;

import java.io.File;
import java.util.List;

/**
 * 下载的工具类
 *
 */
public class ZGDownLoadUtils {

    private static final String TAG = "DOWNLOAD";

    /**
     * State codes for sDownloadCode: the initial value, backing class not found, and ready. Every
     * method except resumeDownload(IDownloadListener) switches on them.
     */
    private static final int STATE_DOWNLOAD_NOT_INIT = 0;
    private static final int STATE_DOWNLOAD_NOT_SUPPORT = 1;
    private static final int STATE_DOWNLOAD_NORMAL = 2;

    private static int sDownloadCode = STATE_DOWNLOAD_NOT_INIT;
    /**
     * Created by initApp, and null until then.
     */
    private static ZGDownloadHelper sDownLoadHelper;

    /**
     * 删除下载任务
     *
     * @param taskKey
     *            删除任务的Key
     */
    public static void deleteDownload(String taskKey) {
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                break;
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                break;
            // Only the ready state reaches the helper here.
            default:
                sDownLoadHelper.deleteDownload(taskKey);
                break;
        }
    }

    /**
     * 获取所有下载任务
     *
     * @return 所有任务的列表
     */
    public static List<ZGDownloadInfo> getAllDownloadInfo() {
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                break;
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                break;
            default:
                return sDownLoadHelper.getAllDownloadInfo();
        }
        // Null both before setup and when the helper's reflective call fails, so callers cannot
        // tell these cases apart.
        return null;
    }

    /**
     * 获取该URL下载好的地址
     *
     * @param url
     *            下载链接
     * @return 下载后的绝对路径
     */
    public static String getDownloadFile(String url) {
        // Returns the target path of the first task whose URL equals url, whose state is 4 and
        // whose file still exists on disk; otherwise it returns null, including before initApp.
        List<ZGDownloadInfo> allInfo = getAllDownloadInfo();
        if (allInfo != null && allInfo.size() != 0) {
            for (ZGDownloadInfo info : allInfo) {
                // 只取状态为 4 的任务
                if (url.contentEquals(info.getUrl()) &&
                        info.getState() == 4) {
                    String path = info.getTargetPath();
                    File file = new File(path);
                    if (file != null && file.exists()) {
                        // 文件还在，才返回
                        return path;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取下载任务
     *
     * @param taskKey
     *            任务的Key
     * @return 下载任务信息，未初始化或不支持时为 null
     */
    public static ZGDownloadInfo getDownloadInfo(String taskKey) {
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                break;
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                break;
            default:
                return sDownLoadHelper.getDownloadInfo(taskKey);
        }
        return null;
    }

    /**
     * 初始化下载管理器
     *
     * @param app
     *            主Application
     */
    public static void initApp(Application app) {
        // Each call replaces the helper and runs detection again. The state becomes ready only
        // after the helper's own initApp call returns.
        sDownLoadHelper = new ZGDownloadHelper();
        if (sDownLoadHelper.isSupport()) {
            sDownLoadHelper.initApp(app);
            sDownloadCode = STATE_DOWNLOAD_NORMAL;
        } else {
            sDownloadCode = STATE_DOWNLOAD_NOT_SUPPORT;
        }
    }

    /**
     * 暂停下载
     *
     * @param taskKey
     *            任务的Key
     */
    public static void pauseDownload(String taskKey) {
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                break;
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                break;
            default:
                sDownLoadHelper.pauseDownload(taskKey);
                break;
        }
    }

    /**
     * 恢复所有下载
     *
     * @param listener
     *            下载进度的回调
     */
    public static void resumeDownload(IDownloadListener listener) {
        // Unlike the other methods, this one does not check sDownloadCode, so initApp must already
        // have run for sDownLoadHelper to be set.
        sDownLoadHelper.resumeDownload(listener);
    }

    /**
     * 恢复某任务下载
     *
     * @param taskKey
     *            任务的Key
     */
    public static void resumeDownload(String taskKey) {
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                break;
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                break;
            default:
                sDownLoadHelper.resumeDownload(taskKey);
                break;
        }
    }

    /**
     * 开始一个下载任务
     *
     * @param url
     *            下载的地址
     * @param folder
     *            下载存放的文件夹
     * @param filename
     *            存放的文件名
     * @param listener
     *            下载进度的回调
     * @return 下载结果，未初始化或不支持时为 "-1"
     */
    public static String startDownload(String url, String folder, String filename, IDownloadListener listener) {
        // On both failure paths onNotYetStart is called synchronously, so listener must be
        // non-null there.
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                listener.onNotYetStart();
                return "-1";
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                listener.onNotYetStart();
                return "-1";
            default:
                return sDownLoadHelper.startDownload(url, folder, filename, listener);
        }
    }

    /**
     * 
     * @param url
     *            下载的地址
     * @param folder
     *            下载存放的文件夹
     * @param filename
     *            存放的文件名
     * @param listener
     *            下载进度的回调
     * @return 下载结果，未初始化或不支持时为 "-1"
     */
    public static String startDownload2(String url, String folder, String filename, IDownloadListener listener) {
        // Same guards as startDownload, but it dispatches to the helper's startDownload2.
        switch (sDownloadCode) {
            case STATE_DOWNLOAD_NOT_INIT:
                ZGLog.i(TAG, "download is not init");
                listener.onNotYetStart();
                return "-1";
            case STATE_DOWNLOAD_NOT_SUPPORT:
                ZGLog.i(TAG, "download is not support");
                listener.onNotYetStart();
                return "-1";
            default:
                return sDownLoadHelper.startDownload2(url, folder, filename, listener);
        }
    }
}
