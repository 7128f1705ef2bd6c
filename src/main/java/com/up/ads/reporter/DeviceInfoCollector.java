/*
 * Builds and refreshes the DeviceInfo from the SDK context. collectDeviceInfo fills every field
 * once. refreshDeviceInfo re-reads only the four identifiers and reports whether at least one of
 * three of them is now set.
 */
package com.up.ads.reporter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.channel.UpAnalysis;

class DeviceInfoCollector {
    static DeviceInfo collectDeviceInfo() {
        Context context = UPAdsSdk.getContext();
        // Without an SDK context no object is built, and callers get null.
        if (context == null) {
            return null;
        }

        DeviceInfo deviceInfo = null;
        // The object is created before any helper runs, so an exception leaves a partly filled
        // DeviceInfo rather than null. Fields after the failing call stay unset.
        try {
            deviceInfo = new DeviceInfo();
            deviceInfo.packageName = DeviceInfoHelper.getPackageName(context);
            deviceInfo.aid = DeviceInfoHelper.getAId(context);
            deviceInfo.openId = UpAnalysis.getOpenId(context);
            deviceInfo.gaid = DeviceInfoHelper.getGaid(context);
            deviceInfo.userId = UpAnalysis.getUserId(context);
            // The channel fields are always blank here, and os is fixed.
            deviceInfo.channel = "";
            deviceInfo.subChannel = "";
            deviceInfo.os = "android";
            deviceInfo.brand = DeviceInfoHelper.getBuildBrand();
            deviceInfo.model = DeviceInfoHelper.getBuildModel();
            deviceInfo.buildVersion = DeviceInfoHelper.getBuildVersion();
            deviceInfo.versionName = DeviceInfoHelper.getVersionName(context);
            deviceInfo.sdkVersion = "3006.6";
            deviceInfo.display = Build.DISPLAY;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    static boolean refreshDeviceInfo(DeviceInfo device) {
        if (device == null) {
            return false;
        }

        Context context = UPAdsSdk.getContext();
        // An exception stops the remaining assignments but keeps the earlier ones. Control still
        // reaches the check below.
        try {
            device.aid = DeviceInfoHelper.getAId(context);
            device.gaid = DeviceInfoHelper.getGaid(context);
            device.userId = UpAnalysis.getUserId(context);
            device.openId = UpAnalysis.getOpenId(context);
        } catch (Exception e) {
        }

        // Returns true if any of gaid, userId or aid is non-empty, checked in that order; openId
        // is not considered. For example, a device with empty gaid and userId but a set aid
        // returns true.
        if (!TextUtils.isEmpty(device.gaid)) {
            return true;
        } else if (!TextUtils.isEmpty(device.userId)) {
            return true;
        } else {
            return !TextUtils.isEmpty(device.aid);
        }
    }
}
