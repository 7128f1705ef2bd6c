package com.lannoria.gamelib.plugin.sdk;

import org.json.JSONObject;

/**
 * The server's answer to a plugin's config request.
 */
public interface IThirdPluginCallback {

    void onFinished(JSONObject result);

    void onError(String message);
}
