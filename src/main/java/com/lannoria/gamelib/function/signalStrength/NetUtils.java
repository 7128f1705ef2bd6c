/*
 * Classifies the active network into a numeric code: 1 for no network, 2 for Wi-Fi, 3 for 2G, 4
 * for 3G and 5 for 4G.
 */
package com.lannoria.gamelib.function.signalStrength;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {

    public static int getNetworkType(Context context) {
        // The code stays 1 for an active network that is neither Wi-Fi nor mobile, as well as for
        // no network at all.
        int netType = 1; //无网络
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 2; //wifi
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Mobile starts as 2G, so any subtype that neither list below matches reports 3.
            netType = 3; //2G
            // LTE counts as 4G only when the device is not roaming. A roaming LTE link matches
            // neither later list and stays 3, and the same holds for EHRPD and IDEN while roaming.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                netType = 5; //4G
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || (nSubType == TelephonyManager.NETWORK_TYPE_EHRPD && !mTelephony
                    .isNetworkRoaming())) {
                netType = 4; //3G
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || (nSubType == TelephonyManager.NETWORK_TYPE_IDEN && !mTelephony
                    .isNetworkRoaming())) {
                netType = 3; //2G
            }
        }
        return netType;
    }
}
