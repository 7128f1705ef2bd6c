package com.melrevo.download;

import com.melrevo.annotation.Keep;

/**
 * 下载进度的回调
 */
@Keep
public interface IDownloadListener {

	/**
	 * 下载未能开始(下载功能未初始化或不支持)
	 */
	void onNotYetStart();
}
