/*
 * Writes log lines to the platform log, but only after openDebug has been called; until then every
 * method returns without output. Each level takes a tag and a message, with an optional throwable.
 */
package com.melrevo.log;

import android.util.Log;

/**
 * use Android.Log
 */
public class AndroidLog implements ILog {

	/**
	 * Starts false and is only ever set to true here, so once output is switched on it stays on
	 * for this instance.
	 */
	private boolean mDebugModle;

	@Override
	public void d(String tag, String msg) {
		if (mDebugModle) {
			Log.d(tag, msg);
		}
	}

	@Override
	public void d(String tag, String msg, Throwable thr) {
		if (mDebugModle) {
			Log.d(tag, msg, thr);
		}
	}

	@Override
	public void e(String tag, String msg) {
		if (mDebugModle) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void e(String tag, String msg, Throwable thr) {
		if (mDebugModle) {
			Log.e(tag, msg, thr);
		}
	}

	@Override
	public void i(String tag, String msg) {
		if (mDebugModle) {
			Log.i(tag, msg);
		}
	}

	@Override
	public void i(String tag, String msg, Throwable thr) {
		if (mDebugModle) {
			Log.i(tag, msg, thr);
		}
	}

	@Override
	public void v(String tag, String msg) {
		if (mDebugModle) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void v(String tag, String msg, Throwable thr) {
		if (mDebugModle) {
			Log.v(tag, msg, thr);
		}
	}

	@Override
	public void w(String tag, String msg) {
		if (mDebugModle) {
			Log.w(tag, msg);
		}
	}

	@Override
	public void w(String tag, String msg, Throwable thr) {
		if (mDebugModle) {
			Log.w(tag, msg, thr);
		}
	}

	/**
	 * Written at error priority, giving the same output as e.
	 */
	@Override
	public void z(String tag, String msg) {
		if (mDebugModle) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void z(String tag, String msg, Throwable thr) {
		if (mDebugModle) {
			Log.e(tag, msg, thr);
		}
	}

	@Override
	public void openDebug() {
		mDebugModle = true;
	}
}
