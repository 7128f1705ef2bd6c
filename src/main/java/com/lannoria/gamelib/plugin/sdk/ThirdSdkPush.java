/*
 * Forwards push-service setup to the one SDK named by the game's push setting, using reflection
 * through ThirdSdkReflect. Init and initApp pass their arguments under the same method names, and
 * invoke reaches any other method on that SDK.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.app.Application;
import android.content.Context;

import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.plugin.IApplication;
import com.lannoria.gamelib.utils.ThirdSdkReflect;

import org.json.JSONObject;

public class ThirdSdkPush implements IApplication {

	/**
	 * Set once in the constructor; stays null if reading the setting failed.
	 */
	String mSdkName;

	public ThirdSdkPush() {
		// Any exception while reading the setting is swallowed, so construction never fails and
		// mSdkName is left null.
		try {
			mSdkName = GameSDKJava.sGameBaseInfo.getPush();
		} catch (Exception e) {
		}
	}

	public void init(Context context, JSONObject config) {
		Class[] paramTypes = new Class[]{Context.class, JSONObject.class};
		Object[] args = new Object[] { context, config };
		ThirdSdkReflect.invoke(mSdkName, "init", paramTypes, args);
	}

	@Override
	public void initApp(Application application) {
		Class[] paramTypes = new Class[]{ Application.class };
		Object[] args = new Object[] { application };
		ThirdSdkReflect.invoke(mSdkName, "initApp", paramTypes, args);
	}

	/**
	 * Generic passthrough to the same SDK, returning whatever ThirdSdkReflect.invoke returns.
	 */
	public Object invoke(String methodName, Class<?>[] paramTypes, Object[] args) {
		return ThirdSdkReflect.invoke(mSdkName, methodName, paramTypes, args);
	}
}
