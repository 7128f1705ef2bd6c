package com.lannoria.gamelib;

import android.content.Intent;

/**
 * The game engine as GameSDKJava and PlatEX see it: the activity's lifecycle goes in, the SDK's
 * results (login, pay, switch account, events) come out.
 */
public abstract class GameEngine {

    public abstract void onActivityCreate();

    public abstract void onActivityStart();

    public abstract void onActivityResume();

    public abstract void onActivityRestart();

    public abstract void onActivityPause();

    public abstract void onActivityStop();

    /** May end the process, so it is called last. */
    public abstract void onActivityDestroy();

    public abstract void onActivityNewIntent(Intent intent);

    public abstract void engineAction(int actionId, String param);

    public abstract void engineOnEvent(int eventId, String param);

    public abstract void enginePay(String cpPayInfo);

    public abstract void onLoginBack(int state, String msg);

    public abstract void onPayBack(int state, String msg);

    public abstract void onSwitchAccountBack(int state, String msg);

    /** The layout shown over the game while the SDK starts. */
    public abstract int getDialogResID();

    public abstract void initEngine();

    public abstract void switchGame(String key);
}
