/*
 * Adapts the platform's GameEngine callbacks to the Unity side. Pay requests, login and
 * account-switch results and events are passed straight to LannoRiaPlatformUnity, while startup
 * and deep-link work is queued as messages on the shared PlatEX.mSequHandler. Building an instance
 * sets the global engine type, and onActivityCreate places the Unity view into content_frame
 * before queuing engine init. Deep-link data is checked on every resume and on every new intent.
 */
package com.lannoria.basic;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.lannoria.gamelib.GameEngine;
import com.lannoria.gamelib.PlatEX;
import com.lannoria.platform.LannoRiaPlatformUnity;
import com.lannoria.unity.p365you.R;

public class  Unity3dEngine extends GameEngine
{

    private ZGUnityPlayerActivity mActivity;

    public Unity3dEngine (ZGUnityPlayerActivity activity)
    {
        mActivity = activity;
        // The shared engine type is set as soon as the engine is built, before the SDK's onCreate.
        PlatEX.GameEngine = 2;
    }

    @Override
    public void onActivityStop ()
    {

    }

    @Override
    public void onActivityStart ()
    {

    }

    @Override
    public void onActivityResume ()
    {
        // Reads the activity's current intent on each resume; getDataFromJSP clears the uri, so it
        // is forwarded only once.
        getDataFromJSP(mActivity.getIntent());
    }

    @Override
    public void onActivityRestart ()
    {

    }

    @Override
    public void onActivityPause ()
    {
    }

    @Override
    public void onActivityNewIntent (Intent intent)
    {
        getDataFromJSP(intent);
    }

    @Override
    public void onActivityDestroy ()
    {
        // Ends the process outright, so any shutdown work must finish before this callback.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityCreate ()
    {
        // Needs the UnityPlayer that the parent activity built in onCreate and a content_frame
        // view in the current layout.
        mActivity.initWithLayout(R.id.content_frame);

        // The shared context is set before initEngine and message 9 are queued, so handlers that
        // run later see this activity.
        LannoRiaPlatformUnity.mContext = mActivity;
        initEngine();
        PlatEX.mSequHandler.sendMessage(PlatEX.mSequHandler.obtainMessage(9,
                null));
    }

    @Override
    public void engineAction (int actionId, String param)
    {
        LannoRiaPlatformUnity.action(actionId, param);
    }

    @Override
    public void onPayBack(int state, String msg)
    {
        LannoRiaPlatformUnity.onPayBack(state, msg);
    }

    @Override
    public void onLoginBack(int state, String msg)
    {
        LannoRiaPlatformUnity.onLoginBack(state, msg);
    }

    @Override
    public void onSwitchAccountBack(int state, String msg) {
        LannoRiaPlatformUnity.onSwitchAccountBack(state, msg);
    }

    @Override
    public void enginePay (String cpPayInfo)
    {
        LannoRiaPlatformUnity.pay(cpPayInfo);
    }

    private void getDataFromJSP(Intent intent)
    {
        // forward a VIEW intent's data uri to the platform handler, once
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
        {
            Uri data = intent.getData();
            if (data != null){
                // Clearing the data is what limits it to one send; without it, every resume of the
                // same intent would send the uri again.
                intent.setData(null);
                Message msg = PlatEX.mSequHandler.obtainMessage(13,
                        data.toString());
                PlatEX.mSequHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public int getDialogResID() {
        return R.layout.cydt_loading;
    }

    @Override
    public void initEngine ()
    {
        PlatEX.mSequHandler.sendEmptyMessage(3);
    }

    @Override
    public void engineOnEvent(int eventId, String param) {
        LannoRiaPlatformUnity.onEvent(eventId,param);
    }

    @Override
    public void switchGame(String key){

    }
}
