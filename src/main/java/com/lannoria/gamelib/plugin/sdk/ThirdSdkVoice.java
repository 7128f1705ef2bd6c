package com.lannoria.gamelib.plugin.sdk;

import android.app.Application;

import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.plugin.IApplication;
import com.lannoria.gamelib.utils.ThirdSdkReflect;

/**
 * Targets the voice SDK named by "voice" in the config.
 */
public class ThirdSdkVoice implements IApplication {

	String mSdkName;

	/**
	 * Any exception while reading the name is swallowed, leaving mSdkName null, and then nothing
	 * is called.
	 */
	public ThirdSdkVoice() {
		try {
			mSdkName = GameSDKJava.sGameBaseInfo.getVoice();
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
