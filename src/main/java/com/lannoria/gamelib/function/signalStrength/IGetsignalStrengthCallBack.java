package com.lannoria.gamelib.function.signalStrength;

import org.json.JSONObject;

/**
 * Told the network type and signal levels.
 */
public interface IGetsignalStrengthCallBack {

    void onEvent(JSONObject data);
}
