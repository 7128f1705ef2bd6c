/*
 * Package-private download contract: startDownload returns a string, the other task methods take a
 * taskKey, and one resumeDownload overload takes a listener instead.
 */
package com.melrevo.download;

import android.app.Application;

import java.util.List;

/**
 * 下载功能接口
 */
interface IDownload {

	void initApp(Application app);

	String startDownload(String url, String folder, String filename, IDownloadListener listener);

	void pauseDownload(String taskKey);

	void resumeDownload(String taskKey);

	void resumeDownload(IDownloadListener listener);

	void deleteDownload(String taskKey);

	ZGDownloadInfo getDownloadInfo(String taskKey);

	List<ZGDownloadInfo> getAllDownloadInfo();
}
