package com.lannoria.gamelib.plugin.sdk;

import android.content.Context;

/**
 * A video plugin's set-up.
 */
public interface IVideo {

    void init(Context context);

    void initApp(Context context);
}
