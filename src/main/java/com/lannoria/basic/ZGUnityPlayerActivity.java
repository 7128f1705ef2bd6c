/*
 * Creates and configures its own UnityPlayer in onCreate and exposes login, switchAccount, pay and
 * action entry points that pass requests to LannoRiaPlatformUnity. Each entry point first stores
 * the caller's object name, function name and callback id in the static loginObjs, replacing the
 * previous call's values, so only the latest request's target is kept. Pause, resume, focus, key
 * and configuration events go to the player. onDestroy quits the player and then kills the
 * process.
 */
package com.lannoria.basic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.lannoria.platform.LannoRiaPlatformUnity;
import com.melrevo.log.ZGLog;

public class ZGUnityPlayerActivity extends UnityPlayerActivity {
    /**
     * Holds {objName, func, callBack as text}, shared by all four entry points and overwritten on
     * each call.
     */
    public static String[] loginObjs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this call comes before
        // super.onCreate.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(4);
        // Assigned after super.onCreate, so this instance is the one every later callback in this
        // class uses.
        mUnityPlayer = new UnityPlayer(this);
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(1024, 1024);
        }
        // gles_mode defaults to 1 when the setting is absent; the 32-bit colour flag is always
        // passed as false.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        mUnityPlayer.init(glesMode, trueColor8888);
        // Also set again by Unity3dEngine.onActivityCreate once the engine starts.
        LannoRiaPlatformUnity.mContext = this;
    }

    @Override
    protected void onDestroy() {
        // The player quits before the parent's onDestroy; the process is then killed, so nothing
        // runs after this method.
        mUnityPlayer.quit();
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mUnityPlayer.resume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent msg) {
        // Only ACTION_MULTIPLE events go straight to the player; all other key events take the
        // normal dispatch path.
        if (msg.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.onKeyMultiple(msg.getKeyCode(),
                    msg.getRepeatCount(), msg);
        }
        return super.dispatchKeyEvent(msg);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    protected void initWithLayout(int layoutId) {
        // Call only after setContentView and onCreate; the id must name a FrameLayout, or the cast
        // throws.
        FrameLayout playerFrameLayout = ((FrameLayout) findViewById(layoutId));
        View playerV = mUnityPlayer.getView();
        playerFrameLayout.addView(playerV);
        // Moves focus to the player view so key input reaches the game.
        playerV.requestFocus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void login(String objName, String func, long callBack){
        ZGLog.i("ACTION", "login:" + objName + func + callBack);
        loginObjs = new String[]{objName, func, String.valueOf(callBack)};
        LannoRiaPlatformUnity.login(this);
    }

    public void switchAccount(String objName,String func,long callBack) {
        ZGLog.i("ACTION", "switchAccount:" + objName + func + callBack);
        loginObjs = new String[]{objName,func,String.valueOf(callBack)};
        LannoRiaPlatformUnity.switchAccount(this);
    }

    public void pay(String objName,String func,String cpPayInfo,long callBack) {
        ZGLog.i("ACTION", "pay:" + objName + func + cpPayInfo + callBack);
        loginObjs = new String[]{objName,func,String.valueOf(callBack)};
        LannoRiaPlatformUnity.pay(cpPayInfo);
    }

    public String action(String objName,String func,int action,String params,long callBack) {
        ZGLog.i("ACTION", "Action:" + objName + func + action + params + callBack);
        loginObjs = new String[]{objName,func,String.valueOf(callBack)};
        // The platform's return value is logged and then returned unchanged to the caller.
        String result = LannoRiaPlatformUnity.action(action, params);
        ZGLog.i("ACTION", "Action " + action + " return " + result);
        return result;
    }
}
