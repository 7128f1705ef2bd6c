/*
 * Detects which analytics libraries are on the classpath and reports the device's network state.
 * The two exists-checks load a class by name with Class.forName and cache only a positive result
 * in a static flag, so a missing library is probed again on every call. Network helpers query
 * ConnectivityManager. getNetworkSubType classifies the wifi or mobile connection into the TYPE_
 * codes, and the getNetworkSubTypeName overloads turn those codes into labels such as "WIFI" or
 * "4G".
 */
package com.up.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络分析工具类
 */
public class Util {

	/**
	 * 当前手机无网络链接
	 */
	public static final int TYPE_NONE = -1;
	/**
	 * 未知网络类型
	 */
	public static final int TYPE_UNKNOWN = 0;
	/**
	 * 2G网络
	 */
	public static final int TYPE_2G = 2;
	/**
	 * 3G网络
	 */
	public static final int TYPE_3G = 3;

	/**
	 * 4G网络
	 */
	public static final int TYPE_4G = 4;

	/**
	 * Wifi网络
	 */
	public static final int TYPE_WIFI = 1;
	/**
	 * 华为TDS-HSDPA网络
	 */
	public static final int NETWORK_HUAWEI_TDS_HSDPA = 18;
	/**
	 * TD-SCDMA网络
	 */
	public static final int NETWORK_TD_SCDMA = 17;
	/**
	 * The class name of outer sdk
	 */
	private static final String ANALYSIS_SDK_CLASS = "com.hola.sdk.HolaAnalysis";
	/**
	 * The class name of analysis core sdk
	 */
	private static final String ANALYSIS_SDK_CORE_CLASS = "com.up.ads.analysis.sdk.api.AnalysisApi";
	/**
	 * These flags only ever change from false to true; once a class has been found, Class.forName
	 * is skipped on later calls.
	 */
	private static boolean isExistOuterSdk = false;
	private static boolean isExistCoreSdk = false;

	/**
	 * For example, with the outer class absent, each call throws ClassNotFoundException inside,
	 * returns false and leaves isExistOuterSdk false.
	 */
	public static boolean analysisSdkExists() {
		try {
			if (!isExistOuterSdk) {
				Class.forName(ANALYSIS_SDK_CLASS);
				isExistOuterSdk = true;
				return true;
			} else {
				return true;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean analysisCoreSdkExists() {
		try {
			if (!isExistCoreSdk) {
				Class.forName(ANALYSIS_SDK_CORE_CLASS);
				isExistCoreSdk = true;
				return true;
			} else {
				return true;
			}
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * 判断当前网络状况是否可用。
	 * 
	 * @param context
	 * @return 可用返回true，否则返回false。
	 */
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null on any failure, which makes this false.
		return isNetworkAvailable(getActiveNetworkInfo(context));
	}

	/**
	 * 判断当前网络状况是否为可用。
	 * 
	 * @param info
	 * @return 可用返回true，否则返回false。
	 */
	public static boolean isNetworkAvailable(NetworkInfo info) {
		return info != null && info.isConnected();
	}

	/**
	 * 获当前网络状况的信息。
	 * 
	 * @param context
	 * @return 返回当前网络状况的信息。
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		// Any Throwable, including a null ConnectivityManager dereference, is swallowed and turned
		// into a null result.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * 获取网路类型。
	 * 
	 * @param context
	 * @return 当前网络不可用返回 -1；当前网络为Wifi网络，返回1；未知网络返回0；2G网络返回2；3G网络返回3。
	 */
	public static int getNetworkType(Context context) {
		// Despite the documented list, this can also return TYPE_4G (4) for LTE.
		return getNetworkSubType(context);
	}

	/**
	* 获取网路类型。
	* 
	* @param context
	* @return 当前网络不可用返回 -1；当前网络为Wifi网络，返回1；未知网络返回0；2G网络返回2；3G网络返回3。
	*/
	public static int getNetworkSubType(Context context) {
		int ret = TYPE_UNKNOWN;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Wifi is checked first and a connecting state counts, so a device with both wifi and
		// mobile reports TYPE_WIFI (1).
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return TYPE_WIFI;
		} else {
			networkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// Mobile must also report isAvailable, a check that wifi does not get.
			if (networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnectedOrConnecting()) {
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					ret = TYPE_2G;
					break;

				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				// These two constants are matched as raw subtype values alongside the
				// TelephonyManager codes, and both classify as 3G.
				case NETWORK_TD_SCDMA:
				case NETWORK_HUAWEI_TDS_HSDPA:
					ret = TYPE_3G;
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					ret = TYPE_4G;
					break;

				// Any subtype not listed above yields TYPE_UNKNOWN (0), shown as "NA".
				default:
					ret = TYPE_UNKNOWN;
					break;
				}
			} else {
				// Reached when wifi is not connected or connecting and mobile is absent,
				// unavailable or disconnected, giving TYPE_NONE (-1), labelled "NONE".
				ret = TYPE_NONE;
			}
		}
		return ret;
	}

	public static String getNetworkSubTypeName(Context context,
			String defaultValue) {
		int subType = getNetworkSubType(context);
		return getNetworkSubTypeName(subType, defaultValue);
	}

	public static String getNetworkSubTypeName(Context context) {
		return getNetworkSubTypeName(context, "NA");
	}

	public static String getNetworkSubTypeName(int subType, String defaultValue) {
		String ret = "";
		// Traced examples: 4 gives "4G", and 0 gives "NA" whatever defaultValue is. A code outside
		// these six, such as 7, gives defaultValue.
		switch (subType) {
		case TYPE_NONE:
			ret = "NONE";
			break;
		case TYPE_UNKNOWN:
			ret = "NA";
			break;
		case TYPE_WIFI:
			ret = "WIFI";
			break;
		case TYPE_2G:
			ret = "2G";
			break;
		case TYPE_3G:
			ret = "3G";
			break;
		case TYPE_4G:
			ret = "4G";
			break;
		default:
			ret = defaultValue;
			break;
		}

		return ret;
	}

	public static String getNetworkSubTypeName(int subType) {
		return getNetworkSubTypeName(subType, "NA");
	}
}
