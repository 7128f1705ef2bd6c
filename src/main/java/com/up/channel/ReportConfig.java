package com.up.channel;

/**
 * 统计管理类
 */
public class ReportConfig {

	/** 是否使用新的host统计数据 */
    public static boolean useNewHost = true;

	/** Setting: this system property, when set, replaces the report host (e.g. "http://127.0.0.1:18765/report-ads"). */
	public static final String HOST_PROPERTY = "up.report.host";

	/**
	 * Read per call, so the URL follows the current useNewHost value.
	 */
	public static String getReportUrl() {
		String reportUrl = System.getProperty(HOST_PROPERTY);
		if (reportUrl != null) {
			reportUrl = reportUrl + "/";
		} else if (useNewHost) {
			reportUrl = "https://report-ads-sdk.example/";
		} else {
			reportUrl = "https://report-adsdk.example/";
		}
		return reportUrl;
	}
}
