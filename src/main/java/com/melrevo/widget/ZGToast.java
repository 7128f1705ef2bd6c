/*
 * Shows a short toast from any thread by posting to the main thread, and silently skips a null
 * context or empty text.
 */
package com.melrevo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;

/**
 * 在主线程弹出短提示
 */
@Keep
public class ZGToast {

	public static void showToast(final Context context, final String text) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		// The application context is preferred, so the posted runnable does not hold the caller's
		// context when another exists.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		AndroidUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
