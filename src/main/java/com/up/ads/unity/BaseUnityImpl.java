package com.up.ads.unity;

import android.app.Activity;

/**
 * What each part of the Unity bridge holds: the game activity and the way back to the game.
 */
abstract class BaseUnityImpl {
    protected Activity gameActivity;
    private PolyProxyCallback callback;

    public void setGameActivity(Activity activity) {
        this.gameActivity = activity;
    }

    public void setPolyProxyCallback(PolyProxyCallback callback) {
        this.callback = callback;
    }

    /** Tells the game: function, message and the game's ad id. */
    protected void send(String function, String message, String id) {
        if (callback != null) {
            callback.invokeUnitySendMessage(function, message, id);
        }
    }
}
