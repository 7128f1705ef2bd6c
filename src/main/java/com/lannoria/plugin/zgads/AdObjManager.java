/*
 * Keeps a process-wide registry from id strings to third-party ad objects in a static
 * ConcurrentHashMap. An empty or null id is never stored, and lookups with one return null or
 * false.
 */
package com.lannoria.plugin.zgads;

import android.text.TextUtils;

import com.melrevo.log.ZGLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：
 * adView 广告对象
 */

public class AdObjManager {

    private static ConcurrentHashMap<String, Object> mAdManagerMap = new ConcurrentHashMap<>();

    /**
     * 将第三方的广告对象添加进去
     * @param initId
     * @param obj
     */
    public static void addAdView(String initId, Object obj) {

        // ConcurrentHashMap rejects null keys and values, so this check logs and returns instead
        // of throwing. put replaces any object already stored under the same id.
        if (TextUtils.isEmpty(initId) || obj == null) {
            ZGLog.e("ZGAdView", "参数错误");
            return;
        }

        mAdManagerMap.put(initId, obj);
    }

    public static boolean containsAdView(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            return mAdManagerMap.containsKey(adId);
        }

        return false;
    }

    public static Object getAdView(String adId) {
        if (!TextUtils.isEmpty(adId)) {
            if (!mAdManagerMap.containsKey(adId)) {
                return null;
            }
            // The containsKey check and the get are separate steps, so a concurrent remove between
            // them makes this return null.
            return mAdManagerMap.get(adId);
        }

        return null;
    }
    
    public static Object removeAdView(String adId){
        if (!TextUtils.isEmpty(adId)) {
            if (!mAdManagerMap.containsKey(adId)) {
                return null;
            }
            return mAdManagerMap.remove(adId);
        }
        return null;
    }
}
