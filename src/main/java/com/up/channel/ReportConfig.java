package com.up.channel;

/**
 * 统计管理类
 */
public class ReportConfig {

	/** 是否使用新的host统计数据 */
    public static boolean useNewHost = true;

	/**
	 * Read per call, so the URL follows the current useNewHost value.
	 */
	public static String getReportUrl() {
		String reportUrl;
		if (useNewHost) {
			reportUrl = "https://report-ads-sdk.example/";
		} else {
			reportUrl = "https://report-adsdk.example/";
		}
		return reportUrl;
	}
}
