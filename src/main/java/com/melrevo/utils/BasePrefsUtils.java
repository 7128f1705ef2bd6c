package com.melrevo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrevo.annotation.Keep;

/**
 * 应用级 SharedPreferences 封装(单例,一个文件),init 之后可用
 */
@Keep
public class BasePrefsUtils {

	private static final BasePrefsUtils sInstance = new BasePrefsUtils();

	private SharedPreferences mPrefs;

	private BasePrefsUtils() {
	}

	public static BasePrefsUtils getInstance() {
		return sInstance;
	}

	public synchronized void init(Context context, String prefsName) {
		mPrefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return mPrefs != null && mPrefs.contains(key);
	}

	public String getString(String key, String defValue) {
		return mPrefs == null ? defValue : mPrefs.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		if (mPrefs != null) {
			mPrefs.edit().putString(key, value).apply();
		}
	}

	public int getInt(String key, int defValue) {
		return mPrefs == null ? defValue : mPrefs.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		if (mPrefs != null) {
			mPrefs.edit().putInt(key, value).apply();
		}
	}

	public void remove(String key) {
		if (mPrefs != null) {
			mPrefs.edit().remove(key).apply();
		}
	}
}
