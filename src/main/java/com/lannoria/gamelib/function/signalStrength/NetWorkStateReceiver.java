/*
 * Reacts to a broadcast by reading the network type again through NetUtils and logging it as a
 * small JSON object; the result is only logged.
 */
package com.lannoria.gamelib.function.signalStrength;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrevo.log.ZGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkStateReceiver extends BroadcastReceiver {
	private static final String TAG = "NetWorkStateReceiver";

	public void onNetEvent(int evtType) throws JSONException {
		JSONObject jb = new JSONObject();
		// Codes 1 and 2 pass through unchanged, while 3, 4 and 5 all collapse to 3, so a 4G result
		// of 5 logs {"netType":3}.
		switch(evtType) {
		case 1:
			jb.putOpt("netType", 1);
			break;
		case 2:
			jb.putOpt("netType", 2);
			break;
		default:
			jb.putOpt("netType", 3);
			break;
		}
		ZGLog.d(TAG, jb.toString());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int netWorkState = NetUtils.getNetworkType(context);
		ZGLog.d(TAG, "onReceiver返回值："+netWorkState);
		try {
			onNetEvent(netWorkState);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
