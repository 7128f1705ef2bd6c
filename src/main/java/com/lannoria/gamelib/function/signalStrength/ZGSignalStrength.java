/*
 * Reports the current network kind and signal strength as JSON to a callback supplied by the
 * caller. getSignalStrength classifies the network with NetUtils. No network and Wi-Fi answer at
 * once, while cellular adds a speed label and registers a phone-state listener on the main thread
 * that answers again on each signal-strength change. The singleton keeps the callback, JSON object
 * and listener in fields, so each call replaces what the previous one set up.
 */
package com.lannoria.gamelib.function.signalStrength;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.utils.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 获取信号强度类
 * 
 */

public class ZGSignalStrength {
	private static ZGSignalStrength sInstance;
	private IGetsignalStrengthCallBack mCallBack;
	private Context mApp;
	private String cellularSpeed;
	private TelephonyManager telephonyManager;
	/**
	 * Holds the cellular level last reported, which is the platform level plus 1.
	 */
	private int lastLevel = 0;
	private JSONObject resultJson;
	private JSONObject dataJson;
	private PhoneStateListener mListener;


	public static synchronized ZGSignalStrength getsInstance() {
		if (sInstance == null) {
			sInstance = new ZGSignalStrength();
		}
		return sInstance;
	}

	/**
	 * 上传网络状态，信号强度
	 */
	public void getSignalStrength(IGetsignalStrengthCallBack pcallback) {
		this.mCallBack = pcallback;
		mApp = ZGSDK.getInstance().getContext();

			int netWorkState = NetUtils.getNetworkType(mApp);
			try {
				dataJson = new JSONObject();
				switch(netWorkState) {
				case 1://无网络
					// putOpt returns the same object, so resultJson and dataJson are one instance
					// here.
					resultJson = dataJson.putOpt("netType", 1);
				/* 直接返回 内容*/
					if (mCallBack != null) {
						mCallBack.onEvent(resultJson);
					}
					break;
				case 2:
					dataJson.putOpt("netType", 2);
					/* wifi 信号强度 */
					resultJson = getWifiSignalStrength(dataJson);
					if (mCallBack != null) {
						mCallBack.onEvent(resultJson);
					}
					break;

				default:
					// Codes 3, 4 and 5 all land here and are reported as netType 3.
					dataJson.putOpt("netType", 3);    //蜂窝友网络
					/* 监听蜂窝网络状态变化*/
					telephonyManager = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
					// The cellular answer comes from the listener registered inside this runnable,
					// possibly many times, rather than straight from this method.
					AndroidUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							// This runs before the listener is registered, so cellularSpeed is
							// already in dataJson when the first report goes out.
							getCellularSpeed();
							// The listener reads the mCallBack and dataJson fields at callback
							// time. The listener from an earlier call is removed first.
							if (mListener != null) {
								telephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
							}
							mListener = new PhoneStateListener() {
								@Override
								public void onSignalStrengthsChanged(SignalStrength signalStrength) {

									Method method;
									try {
										// The four per-technology levels are read by reflection.
										// If any method is missing or fails, the exception is
										// printed and this update sends nothing.
										method = signalStrength.getClass().getMethod("getLteLevel");
										int lteLevel = (Integer) method.invoke(signalStrength);
										method = signalStrength.getClass().getMethod("getEvdoLevel");
										int evdoLevel = (Integer) method.invoke(signalStrength);
										method = signalStrength.getClass().getMethod("getCdmaLevel");
										int cdmaLevel = (Integer) method.invoke(signalStrength);
										method = signalStrength.getClass().getMethod("getGsmLevel");
										int gsmLevel = (Integer) method.invoke(signalStrength);

										// lteLevel + 1 is reported when LTE is at least every
										// other level; otherwise the branches below pick gsmLevel
										// or cdmaLevel. For example, lte 2, evdo 0, cdma 0 and gsm
										// 3 give 4.
										lastLevel = lteLevel + 1;
											if (lteLevel >= evdoLevel) {
												if (lteLevel >= cdmaLevel) {
													if (lteLevel >= gsmLevel) {
														dataJson.putOpt("cellularSignalLevel", lastLevel);
														if (mCallBack != null) {
															mCallBack.onEvent(dataJson);
														}
													} else {
														lastLevel = gsmLevel + 1;
														dataJson.putOpt("cellularSignalLevel", lastLevel);
														if (mCallBack != null) {
															mCallBack.onEvent(dataJson);
														}
													}
												} else {
													lastLevel = cdmaLevel + 1;
													dataJson.putOpt("cellularSignalLevel", lastLevel);
													if (mCallBack != null) {
														mCallBack.onEvent(dataJson);
													}
												}
											} else {
												// Reached when evdoLevel exceeds lteLevel: the
												// result is the largest of EVDO, CDMA and GSM plus
												// 1, so evdo 3, cdma 1 and gsm 2 give 4.
												lastLevel = Math.max(evdoLevel, Math.max(cdmaLevel, gsmLevel)) + 1;
												dataJson.putOpt("cellularSignalLevel", lastLevel);
												if (mCallBack != null) {
													mCallBack.onEvent(dataJson);
												}
											}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							};
							telephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
						}
					});
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}



    }
	/**
	 * Maps the telephony network type to a 4G, 2G or 3G label and stores it in dataJson under
	 * cellularSpeed. It reads telephonyManager and dataJson, so getSignalStrength must have set
	 * both first.
	 */
	private void getCellularSpeed() {
		int networkType = telephonyManager.getNetworkType();
		try {
			switch (networkType) {
				/*移动蜂窝数据 4G*/
				case TelephonyManager.NETWORK_TYPE_LTE:
					cellularSpeed = "4G";
					dataJson.putOpt("cellularSpeed", cellularSpeed);
					break;

				/*移动蜂窝数据 2G*/
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_GSM:
					cellularSpeed = "2G";
					dataJson.putOpt("cellularSpeed", cellularSpeed);
					break;
				// Every type not listed above, including an unknown type, is labelled 3G.
				default:
					cellularSpeed = "3G";
					dataJson.putOpt("cellularSpeed", cellularSpeed);
				    break;
			}
		}catch (JSONException e){
			e.printStackTrace();
		}

	}


	/**
	 *
	 * 获取当前Wifi网络信号强度的方法
	 *
	 */

	private JSONObject getWifiSignalStrength(JSONObject resultJson) {
		WifiManager mWifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		int wifiSignal = 0;
		WifiInfo wifiInfo;
		wifiInfo = mWifiManager.getConnectionInfo();
		// A null BSSID means no access point is joined, so only netType is returned.
		if (wifiInfo.getBSSID() != null) {
			// 获取Wifi连接的信号强度
			wifiSignal = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);

			//获取连接的速率
			int mbps = wifiInfo.getLinkSpeed();

			try {
				// calculateSignalLevel with 5 levels yields 0 to 4, so the reported level runs
				// from 1 to 5. wifiSpeed is the link speed with a Mbps suffix, such as 72Mbps.
				resultJson.putOpt("wifiSignalLevel", (wifiSignal + 1));
				resultJson.putOpt("wifiSpeed", String.valueOf(mbps+"Mbps"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return resultJson;
	}
}
