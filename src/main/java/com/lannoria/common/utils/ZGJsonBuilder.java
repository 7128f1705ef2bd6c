/*
 * Fluent wrapper around `JSONObject`. Each add method skips null input and returns the same
 * builder, so calls can be chained. `build` returns the wrapped object itself, so adds made after
 * `build` still show up in it.
 */
package com.lannoria.common.utils;

import android.util.Log;

import com.melrevo.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ZGJsonBuilder {
    private JSONObject json;

    public ZGJsonBuilder() {
        json = new JSONObject();
    }

    public ZGJsonBuilder add(String name, Object value) {
        // A null name or null value adds no key, and any earlier value under that name is kept.
        if (null == name || null == value) {
            return this;
        }
        try {
            json.put(name, value);
        } catch (JSONException jex) {
            Log.i("JSONException", "name:" + name + " value:" + value);
        }
        return this;
    }

    public ZGJsonBuilder addRet(Object value) {
        if (null == value) {
            return this;
        }
        try {
            json.put("ret", value);
        } catch (JSONException jex) {
            Log.i("JSONException", "name: ret value:" + value);
        }
        return this;
    }

    public ZGJsonBuilder addMsg(Object value) {
        if (null == value) {
            return this;
        }
        try {
            json.put("msg", value);
        } catch (JSONException jex) {
            Log.i("JSONException", "name: msg value:" + value);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
