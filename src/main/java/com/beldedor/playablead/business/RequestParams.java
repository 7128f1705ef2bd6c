/*
 * Builds a fresh string map of request parameters from the app key and current device state: app
 * version, OS and locale, user id, model, screen size, storage, advertising and Android ids, API
 * level, orientation, network, device class, volume and battery.
 */
package com.beldedor.playablead.business;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.beldedor.playablead.util.DeviceInfo;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.util.HashMap;

public class RequestParams {
    /**
     * Returns a new HashMap on each call, so iteration, and with it any query string built from
     * it, does not follow the order of these puts.
     */
    public static HashMap<String, String> build(Context context, String appKey) {
        HashMap<String, String> params = new HashMap<>();

        params.put("__app_key", appKey);
        params.put("__os", "android");
        params.put("__ver_code", DeviceInfoHelper.getVersionName(context));
        params.put("__system_version", Build.VERSION.RELEASE);
        params.put("__language", DeviceInfoHelper.getLocale(context));
        params.put("__sta_token", UpAnalysis.getUserId(context));
        params.put("__model", DeviceInfoHelper.getBuildModel());
        params.put("__brand", DeviceInfoHelper.getBuildBrand());
        params.put("__w", DeviceInfoHelper.getDmWidth(context));
        params.put("__h", DeviceInfoHelper.getDmHeight(context));
        params.put("__install_fb", DeviceInfoHelper.hasFB(context)?"1":"0");
        // "mounted" is the value of Environment.MEDIA_MOUNTED, giving 1; any other storage state
        // gives 0.
        params.put("__has_sd_card", Environment.getExternalStorageState().equals("mounted")?"1":"0");
        params.put("__gaid", DeviceInfoHelper.getGaid(context));
        params.put("__android_id", DeviceInfoHelper.getAndroidId(context));
        params.put("__target_api", String.valueOf(Build.VERSION.SDK_INT));
        // 2 is Configuration.ORIENTATION_LANDSCAPE, sent as l; portrait and undefined both become
        // p.
        params.put("__orientation", context.getResources().getConfiguration().orientation == 2?"l":"p");
        params.put("__net", Util.getNetworkSubTypeName(context));
        params.put("__device_type", DeviceInfo.isLargeScreen(context)?"tablet":"phone");
        params.put("volume", String.valueOf(DeviceInfo.getMediaVolume(context)));
        params.put("__sound_enabled", String.valueOf(DeviceInfo.isMicrophoneMuted(context)));
        params.put("__battery_state", DeviceInfo.getChargingState(context));
        params.put("__battery_level", String.valueOf(DeviceInfo.getBatteryLevel(context)));

        return params;
    }
}
