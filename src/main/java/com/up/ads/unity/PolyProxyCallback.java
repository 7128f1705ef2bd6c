package com.up.ads.unity;

/**
 * Sends a message to the game (Unity): function, message and the game's ad id (cpadsid).
 */
public interface PolyProxyCallback {
    void invokeUnitySendMessage(String function, String message, String cpadsid);
}
