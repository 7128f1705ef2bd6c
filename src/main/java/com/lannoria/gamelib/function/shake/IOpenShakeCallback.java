package com.lannoria.gamelib.function.shake;

/**
 * Told "1" for each shake, "0" when the device has no sensor for it.
 */
public interface IOpenShakeCallback {

    void callback(String data);
}
