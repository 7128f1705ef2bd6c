/*
 * Hands out one SharedPreferencesImpl per XML file, keyed by the file's absolute path. Different
 * dir and name spellings that resolve to the same path therefore share an instance.
 */
package com.melrevo.utils.esp;

import android.content.SharedPreferences;

import com.copy.sp.app.SharedPreferencesImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 在任意目录下创建 SharedPreferences(文件为 &lt;dir&gt;/&lt;name&gt;.xml),同一文件共用一个实例
 */
public class ZenContext {

	/**
	 * Guarded by its own lock, and entries are never removed, so each instance lives as long as
	 * this object.
	 */
	private final Map<String, SharedPreferences> mPrefs = new HashMap<String, SharedPreferences>();

	public File getSharedPrefsFile(String dir, String name) {
		return new File(dir, name + ".xml");
	}

	public SharedPreferences getSharedPreferences(String dir, String name) {
		File file = getSharedPrefsFile(dir, name);
		String key = file.getAbsolutePath();
		synchronized (mPrefs) {
			SharedPreferences prefs = mPrefs.get(key);
			if (prefs == null) {
				prefs = new SharedPreferencesImpl(file);
				mPrefs.put(key, prefs);
			}
			return prefs;
		}
	}
}
