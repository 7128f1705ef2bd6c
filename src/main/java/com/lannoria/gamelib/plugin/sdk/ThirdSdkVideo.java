/*
 * Forwards video-SDK setup to the one SDK named by the game's video setting through
 * ThirdSdkReflect. Both init and initApp take a plain Context and pass it on under their own
 * method names.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.content.Context;

import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.utils.ThirdSdkReflect;

public class ThirdSdkVideo implements IVideo
{

    String mSdkName;

    public ThirdSdkVideo()
    {
        // Any exception while reading the setting is swallowed, leaving mSdkName null for later
        // calls.
        try
        {
            mSdkName = GameSDKJava.sGameBaseInfo.getVideo();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void init(Context context)
    {
        Class[] paramTypes = new Class[] { Context.class };
        Object[] args = new Object[] { context };
        ThirdSdkReflect.invoke(mSdkName, "init", paramTypes, args);
    }

    @Override
    public void initApp(Context context)
    {
        // Same argument shape as init; only the method name forwarded differs.
        Class[] paramTypes = new Class[] { Context.class };
        Object[] args = new Object[] { context };
        ThirdSdkReflect.invoke(mSdkName, "initApp", paramTypes, args);
    }

}
