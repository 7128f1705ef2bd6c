package com.melrevo.report;

/**
 * 网络异常收集的配置
 */
public class NetworkReportContent {

	/**
	 * 地址包含这些内容的请求不做异常收集。上报接口自身的失败不再收集,
	 * 否则上报失败会再触发上报;失败的上报由 Reporter 写入本地库,之后补报。
	 */
	public static String[] excludeList = new String[]{"v3/report/commonReport"};
}
