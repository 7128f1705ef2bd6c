/*
 * Keeps request records in one preferences string under "http_collect": append adds a record, get
 * returns the whole string and remove clears it.
 */
package com.lannoria.platform.task;

import android.text.TextUtils;

import com.melrevo.utils.BasePrefsUtils;

/**
 * 缓存http_collect数据，多条以"$"分隔
 */
public class HttpCollectSP {
    private static final String HTTP_COLLECT = "http_collect";

    public static void append(String reqInfo) {
        BasePrefsUtils prefs = BasePrefsUtils.getInstance();
        String sp = prefs.getString(HTTP_COLLECT, null);

        // Records are joined with '$': appending "B" to "A" stores "A$B"; an absent or empty value
        // stores the record alone.
        if (!TextUtils.isEmpty(sp)) {
            sp = sp + "$" + reqInfo;
        } else {
            sp = reqInfo;
        }
        prefs.saveString(HTTP_COLLECT, sp);
    }
    
    /**
     * 生成基本的http_collect数据，各字段以"#"分隔，第三项为当前时间
     */
    public static String buildReqInfo(String requestType, String url, String param, String start) {
        // buildReqInfo("GET", "/u", "k=v", "s") gives "GET#/u#<now>#k=v#s"; a null argument
        // appears as "null".
        StringBuilder reqInfo = new StringBuilder();
        reqInfo.append(requestType).append("#");
        reqInfo.append(url).append("#");
        reqInfo.append(System.currentTimeMillis()).append("#");
        reqInfo.append(param).append("#");
        reqInfo.append(start);
        return reqInfo.toString();
    }

    public static String get() {
        BasePrefsUtils prefs = BasePrefsUtils.getInstance();
        // Returns null when nothing has been stored.
        if (!prefs.contains(HTTP_COLLECT)) {
            return null;
        }
        return prefs.getString(HTTP_COLLECT, null);
    }

    public static void remove() {
        BasePrefsUtils prefs = BasePrefsUtils.getInstance();
        if (prefs.contains(HTTP_COLLECT)) {
            prefs.remove(HTTP_COLLECT);
        }
    }
}
