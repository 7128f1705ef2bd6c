/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), written from its
 * callers: a plain View the activity puts into its frame, the settings, init/pause/resume/quit and
 * focus/configuration/key calls, the static current activity the ad code reads, and
 * UnitySendMessage, which records every message the Java side sends to the game's scripts and
 * prints it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The activity hosting the player; the ad code reads it by reflection. */
    public static Activity currentActivity;

    /** Every message sent to the game: {object, method, message}. */
    public static final List<String[]> sMessages = Collections.synchronizedList(new ArrayList<String[]>());

    private final Bundle mSettings = new Bundle();
    private boolean mInitialised;
    private boolean mPaused = true;
    private boolean mQuit;
    private boolean mWindowFocus;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Bundle getSettings() {
        return mSettings;
    }

    public void init(int glesMode, boolean trueColor8888) {
        mSettings.putInt("gles_mode", glesMode);
        mSettings.putBoolean("true_color_8888", trueColor8888);
        mInitialised = true;
    }

    public View getView() {
        return this;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        if (!mQuit) {
            mPaused = false;
        }
    }

    public void quit() {
        mQuit = true;
        mPaused = true;
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public void windowFocusChanged(boolean hasFocus) {
        mWindowFocus = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        requestLayout();
    }

    public boolean injectEvent(android.view.InputEvent event) {
        return !mQuit && event instanceof KeyEvent && dispatchKeyEvent((KeyEvent) event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return injectEvent(event);
    }

    public boolean isInitialised() {
        return mInitialised;
    }

    public boolean isRunning() {
        return mInitialised && !mPaused && !mQuit;
    }

    public boolean hasWindowFocusForGame() {
        return mWindowFocus;
    }

    /** A message to a game object's script method, as the engine would deliver it. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sMessages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
