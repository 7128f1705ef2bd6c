/*
 * Reads values from org.json objects without throwing. Each typed getter first asks checkParams
 * whether the object is non-null and the key is non-empty and present, then calls the matching
 * JSONObject getter. Any JSONException is swallowed, so the caller gets a fixed default: false, 0,
 * an empty string, a new empty array or object, or Integer 0 from getObject. parseHttpParams turns
 * a URL's query string into a JSONObject of string values. string2JSON parses text, falling back
 * to an empty object on malformed input.
 */
package com.melrevo.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * Copies top-level keys only; nested objects and arrays stay as JSONObject or JSONArray
     * values. A null json yields an empty map.
     */
    public static Map<String, Object> JSON2Map(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json != null) {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                map.put(key, json.opt(key));
            }
        }
        return map;
    }

    /**
     * An empty key is rejected even if the object holds a "" key. A key mapped to JSONObject.NULL
     * still passes, because has() reports it present, and the typed getter's exception then yields
     * the default.
     */
    private static boolean checkParams(JSONObject json, String key) {
        boolean result = false;
        if (json != null && key != null && !"".equals(key) && json.has(key)) {
            result = true;
        }
        return result;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        boolean result = false;
        if (checkParams(json, key)) {
            try {
                // A value that cannot be read as a boolean throws, and the caught exception leaves
                // result false.
                result = json.getBoolean(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static double getDouble(JSONObject json, String key) {
        double result = 0;
        if (checkParams(json, key)) {
            try {
                result = json.getDouble(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static int getInt(JSONObject json, String key) {
        int result = 0;
        if (checkParams(json, key)) {
            try {
                // Numbers are narrowed to int, so 3.9 comes back as 3; non-numeric values throw
                // and leave 0.
                result = json.getInt(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // The default is a fresh empty array, so callers can iterate without a null check; a
        // present key holding a non-array also ends here.
        JSONArray result = new JSONArray();
        if (checkParams(json, key)) {
            try {
                result = json.getJSONArray(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // As with getJSONArray, a missing key or non-object value gives a new empty object, never
        // null.
        JSONObject result = new JSONObject();
        if (checkParams(json, key)) {
            try {
                result = json.getJSONObject(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static long getLong(JSONObject json, String key) {
        long result = 0;
        if (checkParams(json, key)) {
            try {
                result = json.getLong(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static Object getObject(JSONObject json, String key) {
        // The default is the boxed Integer 0, not null, so a missing key looks the same as a
        // stored 0.
        Object result = 0;
        if (checkParams(json, key)) {
            try {
                result = json.get(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static String getString(JSONObject json, String key) {
        // getString renders non-string values as text, so a stored 5 comes back as "5".
        String result = "";
        if (checkParams(json, key)) {
            try {
                result = json.getString(key);
            } catch (JSONException e) {

            }
        }
        return result;
    }

    public static JSONObject parseHttpParams(String urlStr) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(urlStr)) {
            int index = urlStr.indexOf("?");
            // indexOf returns -1 when '?' is absent, so index2 > 0 only when a '?' was found.
            int index2 = index + 1;
            if (index2 > 0) {
                json = new JSONObject();
                String query = urlStr.substring(index + 1);
                String[] params = query.split("&");
                String[] paramList;
                int count = (paramList = params).length;
                for (int i = 0; i < count; i++) {
                    String param = paramList[i];
                    // Limit 2 splits at the first '=' only, keeping any further '=' inside the
                    // value.
                    String[] paramItem = param.split("=", 2);
                    // Parameters without a value are skipped
                    if (paramItem.length < 2 || paramItem[1].length() == 0) {
                        continue;
                    }
                    try {
                        // putOpt replaces an earlier value for the same key, so a repeated
                        // parameter keeps its last value.
                        json.putOpt(paramItem[0], paramItem[1]);
                    } catch (JSONException e) {

                    }
                }

            }
        }
        return json;
    }

    /**
     * Returns null for null or empty input, the parsed object for valid text, and an empty object
     * when parsing fails, such as "[1,2]", which is an array, not an object.
     */
    public static JSONObject string2JSON(String jsonStr) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        return json;
    }
}
