package com.lannoria.gamelib.plugin.sdk;

import android.app.Application;

import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.plugin.IApplication;
import com.lannoria.gamelib.utils.ThirdSdkReflect;

/**
 * Targets the crash-report SDK named by "exception" in the config.
 */
public class ThirdSdkException implements IApplication {

	String mSdkName;

	/**
	 * Any exception while reading the name is swallowed, leaving mSdkName null, and then nothing
	 * is called.
	 */
	public ThirdSdkException() {
		try {
			mSdkName = GameSDKJava.sGameBaseInfo.getException();
		} catch (Exception e) {
		}
	}

	@Override
	public void initApp(Application application) {
		Class[] paramTypes = new Class[]{ Application.class };
		Object[] args = new Object[] { application };
		ThirdSdkReflect.invoke(mSdkName, "initApp", paramTypes, args);
	}
}
