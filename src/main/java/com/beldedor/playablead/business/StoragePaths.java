/*
 * Builds absolute paths under the app's files directory for playable-ad resources and config
 * files, in a charge subtree and a recommend subtree. Each directory getter reads the base from
 * FileUtils2, returns null when that base is empty, and creates the directory if needed before
 * returning its absolute path. The file getters append an id to one of those directory paths.
 */
package com.beldedor.playablead.business;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.playablead.util.FileUtils2;

import java.io.File;

public class StoragePaths {
	/**
	 * PlayableAdSession appends this value to the ad request URL as the __sdk_ver query value.
	 */
	public static final String VERSION = String.valueOf(1013);
	
	/**
	 * 试玩视频资源存放目录
	 */
	private static final String chargeResourcesDir = "charge" + File.separator + "resources";
	
	/**
	 * 应用推荐的游戏资源存放目录.
	 */
	private static final String recommendResourcesDir = "recommend" + File.separator + "games" + File.separator + "resources";
	private static final String recommendConfigsDir = "recommend" + File.separator + "games" + File.separator + "configs";
	private static final String recommendConfigDir = "recommend" + File.separator + "config";
	
	/**
	 * 应用试玩广告的配置文件存放目录
	 */
	private static final String chargeConfigsDir = "charge" + File.separator + "configs";
	

	

	/**
	 * Concatenation turns a null directory into the text "null", so this result is never null even
	 * when no base directory exists; the other single-line file getters behave the same way.
	 */
	public static String getChargeResourceFile(Context c, String id){
		return getChargeResourcesDir(c) + File.separator + id;
	}
	
	
	public static String getChargeResourcesDir(Context c){
		final String base = getBaseDir(c);
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		// mkdirs also creates any missing parents, so callers can write into the returned path
		// without setting it up first.
		File r = new File(base + File.separator + chargeResourcesDir);
		if (!r.exists()) {
			r.mkdirs();
		}
		return r.getAbsolutePath();
	}
	
	public static String getRecommendResourceFile(Context c, String id){
		return getRecommendResourcesDir(c) + File.separator + id;
	}
	
	public static String getRecommendResourcesDir(Context c){
		final String base = getBaseDir(c);
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		File r = new File(base + File.separator + recommendResourcesDir);
		if (!r.exists()) {
			r.mkdirs();
		}
		return r.getAbsolutePath();
	}
	
	public static String getRecommendConfigFile(Context c, String id){
		final String base = getBaseDir(c);
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		// This getter builds its directory inline instead of calling a directory getter. Because
		// of the early return above, it returns null itself when the base is empty.
		File r = new File(base + File.separator + recommendConfigDir);
		if (!r.exists()) {
			r.mkdirs();
		}
		return r.getAbsolutePath() + File.separator + id;
	}
	
	
	public static String getRecommendConfigsFile(Context c, String id){
		return getRecommendConfigsDir(c) + File.separator + id;
	}
	
	public static String getRecommendConfigsDir(Context c){
		final String base = getBaseDir(c);
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		File r = new File(base + File.separator + recommendConfigsDir);
		if (!r.exists()) {
			r.mkdirs();
		}
		return r.getAbsolutePath();
	}
	
	public static String getChargeConfigFile(Context c, String id){
		return getChargeConfigsDir(c) + File.separator + id;
	}
	
	public static String getChargeConfigsDir(Context c){
		final String base = getBaseDir(c);
		if (TextUtils.isEmpty(base)) {
			return null;
		}
		File r = new File(base + File.separator + chargeConfigsDir);
		if (!r.exists()) {
			r.mkdirs();
		}
		return r.getAbsolutePath();
	}
	
	
	/**
	 * Every getter resolves against this one base, so changing it moves every charge and recommend
	 * path at once.
	 */
	private static String getBaseDir(Context ctx){
		return FileUtils2.getFilesDirPath(ctx);
	}
}
