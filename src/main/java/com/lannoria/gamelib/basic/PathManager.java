/*
 * PathManager is a lazily created singleton. It computes, and creates on demand, the folders the
 * game library uses: an external root with Download and Games subfolders, per-game folders holding
 * asset zips, and private per-game, per-version native library folders. init must run first, since
 * every getter relies on mContext and mAppExternalDir. Directory getters call mkdirs, while file
 * getters only build paths. loadLib and loadAssets are plain holders that callers set.
 */
package com.lannoria.gamelib.basic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.gamelib.GameSDKJava;
import com.melrevo.annotation.Keep;

import java.io.File;

@Keep
public class PathManager {

	private static PathManager sInstance;

	private Context mContext;
	private File mAppExternalDir;
	private File mAppDownloadDir;

	private File loadLib;
	private File loadAssets;

	private static final String DOWNLOAD = "Download";
	private static final String GAMES = "Games";
	private static final String LIB = "lib";

	public static final String GAME = "game";
	public static final String ASSETS_ZIP = "assets.zip";

	/**
	 * Uses external storage when it is mounted and read permission is granted or needs no check;
	 * otherwise it returns internal files. This path needs GameSDKJava.sGameBaseInfo to be set.
	 * For example, game type "card" gives <external>/cardGame/<package>.
	 */
	private File buildAppExternalFilesDir() {
		if (mContext == null || !PermissionUtils.needCheckPermissions(mContext) || PermissionUtils.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return mContext.getFilesDir();
			}
			StringBuilder builder = new StringBuilder();
			builder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar);
			builder.append(GameSDKJava.sGameBaseInfo.getGameType() + "Game").append(File.separatorChar);
			builder.append(mContext.getPackageName());
			return mkdirs(builder.toString());
		} else {
			return mContext.getFilesDir();
		}
	}

	public File getDownloadDir() {
		return mAppDownloadDir;
	}

	public File getDownloadFile(String fileName) {
		return new File(mAppDownloadDir, fileName);
	}

	/**
	 * getDir("lib") returns the app-private folder that Android names app_lib. gameId 12 with
	 * version 3 gives app_lib/12/3, and the folder is not created here.
	 */
	private File buildGameLibDir(int gameId, int gameVersion) {
		StringBuilder builder = new StringBuilder();
		builder.append(mContext.getDir(LIB, Context.MODE_PRIVATE).getAbsolutePath());
		builder.append(File.separator).append(gameId);
		builder.append(File.separator).append(gameVersion);
		return new File(builder.toString());
	}

	public File getExternalDir() {
		return mAppExternalDir;
	}

	public File getExternalFile(String fileName) {
		return new File(mAppExternalDir, fileName);
	}

	public File getGameAssets(int gameId) {
		return new File(getGameDir(gameId), ASSETS_ZIP);
	}

	public File getGameDir(int gameId) {
		return mkdirs(new File(getGameRootDir(), String.valueOf(gameId)));
	}

	/**
	 * System.mapLibraryName("game") yields "libgame.so" on Android, inside the per-version folder.
	 */
	public File getGameLib(int gameId, int gameVersion) {
		return new File(getGameLibDir(gameId, gameVersion), System.mapLibraryName(GAME));
	}

	public File getGameLibDir(int gameId, int gameVersion) {
		return mkdirs(buildGameLibDir(gameId, gameVersion));
	}

	public File getGameRootDir() {
		return mkdirs(new File(mAppExternalDir, GAMES));
	}

	/**
	 * gameId 7 with version 5 gives Games/7/assets_5.zip, alongside the base assets.zip.
	 */
	public File getGameUpdateAssets(int gameId, int gameVersion) {
		return new File(getGameDir(gameId), String.format("assets_%s.zip", gameVersion));
	}

	public File getLoadAssets() {
		return loadAssets;
	}

	public File getLoadLib() {
		return loadLib;
	}

	public void init(Context context) {
		init(context, null);
	}

	/**
	 * A null appExternalDir picks the default root. The Download folder is created immediately
	 * either way.
	 */
	public void init(Context context, File appExternalDir) {
		mContext = context;
		mAppExternalDir = (appExternalDir == null) ? buildAppExternalFilesDir() : appExternalDir;
		mAppDownloadDir = mkdirs(new File(mAppExternalDir, DOWNLOAD));
	}

	/**
	 * The result of mkdirs is ignored, so the returned File may not exist if creation failed.
	 */
	private File mkdirs(File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	private File mkdirs(String path) {
		return mkdirs(new File(path));
	}

	/**
	 * Points at the libgame copy installed with the APK, unlike the downloaded copies from
	 * getGameLib. nativeLibraryDir exists only from Gingerbread onward, so older systems fall back
	 * to dataDir/lib.
	 */
	@SuppressLint("DefaultLocale") @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public File getDefaultLib() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return new File(mContext.getApplicationInfo().dataDir + File.separatorChar + PathManager.LIB, System.mapLibraryName(PathManager.GAME));
		} else {
			return new File(mContext.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(PathManager.GAME));
		}
	}

	/**
	 * The method is synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized PathManager getInstance() {
		if (sInstance == null) {
			sInstance = new PathManager();
		}
		return sInstance;
	}

	public void setLoadAssets(File loadAssets) {
		this.loadAssets = loadAssets;
	}

	public void setLoadLib(File loadLib) {
		this.loadLib = loadLib;
	}
}
