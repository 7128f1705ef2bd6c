/*
 * Wraps a scanning SDK whose name is fixed in the constructor rather than read from configuration.
 * Only scan and generate reach that SDK through ThirdSdkReflect; init and all the activity
 * lifecycle callbacks are empty, so the SDK hears nothing of them.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lannoria.gamelib.plugin.IActivity;
import com.lannoria.gamelib.utils.ThirdSdkReflect;

import org.json.JSONObject;

public class ThirdSdkScanCrossing implements IZebraCrossing, IActivity {
	
	/**
	 * Public and non-final, so other code can redirect calls to a different SDK name after
	 * construction.
	 */
	public String mScan;
	
	public ThirdSdkScanCrossing() {
		mScan = "Karics";
	}
	
	/**
	 * Does nothing: config is ignored and the SDK receives no init call from this class.
	 */
	@Override
	public void init(Context context, JSONObject config) {
	}

	/**
	 * Lets callers reach any other method of the scanning SDK by name, returning its raw result.
	 */
	public Object invoke(String methodName, Class<?>[] paramTypes, Object[] args) {
		return ThirdSdkReflect.invoke(mScan, methodName, paramTypes, args);
	}

	@Override
	public void scan(Context context, int style) {
		// style is boxed into the Object array, while int.class keeps the primitive in the
		// described signature.
		Class[] paramTypes = new Class[]{Context.class, int.class};
		Object[] args = new Object[] { context, style };
		ThirdSdkReflect.invoke(mScan, "scan", paramTypes, args);
	}

	/**
	 * Empty, like every lifecycle callback below; they exist only to satisfy IActivity.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {		
	}

	@Override
	public void onDestroy(Activity activity) {		
	}

	@Override
	public void onKillProcess(Activity activity) {		
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {		
	}

	@Override
	public void onPause(Activity activity) {	
	}

	@Override
	public void onRestart(Activity activity) {		
	}

	@Override
	public void onResume(Activity activity) {	
	}

	@Override
	public void onStart(Activity activity) {		
	}

	@Override
	public void onStop(Activity activity) {		
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {		
	}

	@Override
	public Bitmap generate(Context context, String data) {
		Class[] paramTypes = new Class[]{Context.class, String.class};
		Object[] args = new Object[] { context,data };
		// A null result comes back as null; a non-null result of any other type makes this cast
		// throw ClassCastException.
		return (Bitmap) ThirdSdkReflect.invoke(mScan, "generate", paramTypes, args);
	}

}
