package com.lannoria.zgsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity lifecycle events the SDK and its plugins take from the game's activity.
 */
public interface IActivity {

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onKillProcess(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);
}
