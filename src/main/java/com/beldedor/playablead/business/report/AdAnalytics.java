/*
 * Builds a fresh map of event fields for each call and logs it through UpAnalysis under a fixed
 * event name, so nothing is kept between calls. Request, fill and error events start from base's
 * fields (SDK version, placement key, ad type, optional cpApId), while config, ad-id and resource
 * events start from message's (SDK version, optional text). Each public method then adds its own
 * extra keys.
 */
package com.beldedor.playablead.business.report;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.business.StoragePaths;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.up.channel.UpAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * The playable SDK's events, logged through UpAnalysis (its callers init it with the config's
 * product and channel first). tracking.AdAnalytics is this class under the name that package imports.
 */
public class AdAnalytics {
    /**
     * Protected so the alias subclasses can extend it; every member is static.
     */
    protected AdAnalytics() {
    }

    public static void trackRequest(Context context, String affkey, int adType, String cpApId) {
        Map<String, String> map = base(affkey, adType, cpApId);
        UpAnalysis.log(context, "_PLAYABLE_REQUEST", map);
    }

    /**
     * ad must be non-null because its fields are read directly; String.valueOf writes a null adId
     * or name as the text "null" instead of dropping the key.
     */
    public static void trackFill(Context context, PlayableAdModel ad, String cpApId) {
        Map<String, String> map = base(ad.affkey, ad.adType, cpApId);
        map.put("ad_id", String.valueOf(ad.adId));
        map.put("ad_name", String.valueOf(ad.name));
        UpAnalysis.log(context, "_PLAYABLE_FILL", map);
    }

    /**
     * Unlike message(), this always writes msg, as "null" when it is null.
     */
    public static void trackError(Context context, PlayableAdModel ad, String msg, String cpApId) {
        Map<String, String> map = base(ad.affkey, ad.adType, cpApId);
        map.put("msg", String.valueOf(msg));
        UpAnalysis.log(context, "_PLAYABLE_ERROR", map);
    }

    public static void trackConfigSuccess(Context context, String msg) {
        UpAnalysis.log(context, "_RECOMMEND_CONFIG_OK", message(msg));
    }

    public static void trackConfigFailed(Context context, String msg) {
        UpAnalysis.log(context, "_RECOMMEND_CONFIG_FAIL", message(msg));
    }

    /**
     * ad_ids is always present, even when encryptedIds is null.
     */
    public static void trackAdIds(Context context, String encryptedIds, String msg) {
        Map<String, String> map = message(msg);
        map.put("ad_ids", String.valueOf(encryptedIds));
        UpAnalysis.log(context, "_RECOMMEND_AD_IDS", map);
    }

    public static void trackResourceFailed(Context context, String adId, String msg) {
        Map<String, String> map = message(msg);
        map.put("ad_id", String.valueOf(adId));
        UpAnalysis.log(context, "_RECOMMEND_RES_FAIL", map);
    }

    /**
     * cp_ap_id is left out when cpApId is null or empty, while the other three keys are always
     * written.
     */
    private static Map<String, String> base(String affkey, int adType, String cpApId) {
        Map<String, String> map = new HashMap<>();
        map.put("sdk_ver", StoragePaths.VERSION);
        map.put("app_key", String.valueOf(affkey));
        map.put("ad_type", String.valueOf(adType));
        if (!TextUtils.isEmpty(cpApId)) {
            map.put("cp_ap_id", cpApId);
        }
        return map;
    }

    /**
     * msg is dropped when null or empty, so a bare event carries only sdk_ver.
     */
    private static Map<String, String> message(String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("sdk_ver", StoragePaths.VERSION);
        if (!TextUtils.isEmpty(msg)) {
            map.put("msg", msg);
        }
        return map;
    }
}
