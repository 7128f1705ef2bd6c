/*
 * Declares set-up at both the context and the application level, plus custom events. Each event is
 * keyed by an id, with an optional label, accumulation string or string map.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An analytics plugin: set-up and custom events.
 */
public interface IAnalytics {

    void init(Context context, JSONObject config);

    void initApp(Application application);

    void onEvent(Context context, String id);

    void onEvent(Context context, String id, String label);

    void onEvent(Context context, String id, String label, String accumulation);

    void onEvent(Context context, String id, HashMap<String, String> map);

    void onEvent(Context context, String id, String label, HashMap<String, String> map);

    /**
     * Unlike the onEvent map variants, this takes any Map and a numeric value along with the id.
     */
    void onEventValue(Context context, String id, Map<String, String> map, int value);
}
