/*
 * Static logging facade in which every level call forwards to one shared ILog. By default this is
 * an AndroidLog that stays silent until setDebugModel switches it on, and setLogImp can replace it
 * with any non-null implementation. initApp runs its loading once per process and picks one of
 * three sources for a separate implementation class: an apk file at the root of external storage,
 * an installed package, or a class built into the app. Loaded code is accepted only when its
 * signatures match this app's. The chosen class's static initApp is then called with the context.
 */
package com.melrevo.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;

import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.FileUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 打印日志工具类
 */
public class ZGLog {

	/**
	 * Read on every call by the level methods, so a replacement from setLogImp takes effect on the
	 * next log call.
	 */
	private static ILog sLogImp = new AndroidLog();
	/**
	 * Set before any loading is tried, so a failed load is not retried on later calls.
	 */
	private static AtomicBoolean mInitLogcat = new AtomicBoolean(false);

	/**
	 * 设置日志调试模式
	 */
	public synchronized static void setDebugModel() {
		sLogImp.openDebug();
	}

	public static void setLogImp(ILog iLog) {
		if (iLog != null) {
			sLogImp = iLog;
		}
	}

	public static void d(String tag, String msg) {
		sLogImp.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable thr) {
		sLogImp.d(tag, msg, thr);
	}

	public static void e(String tag, String msg) {
		sLogImp.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable thr) {
		sLogImp.e(tag, msg, thr);
	}

	public static void i(String tag, String msg) {
		sLogImp.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable thr) {
		sLogImp.i(tag, msg, thr);
	}

	public static void v(String tag, String msg) {
		sLogImp.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable thr) {
		sLogImp.v(tag, msg, thr);
	}

	public static void w(String tag, String msg) {
		sLogImp.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable thr) {
		sLogImp.w(tag, msg, thr);
	}

	public static void z(String tag, String msg) {
		sLogImp.z(tag, msg);
	}

	public static void z(String tag, String msg, Throwable thr) {
		sLogImp.z(tag, msg, thr);
	}

	public static void initApp (Context appContext) {
		if (sLogImp == null) {
			sLogImp = new AndroidLog();
		}
		if (!mInitLogcat.get()) {
			mInitLogcat.set(true);
			try {
				Class<?> LogClass = null;
				// The external file takes priority. When it exists, the installed package and the
				// bundled class are never considered, and a failed copy or signature check leaves
				// no class loaded rather than falling back.
				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ZGLogApk.apk");
				long beginTime = System.currentTimeMillis();
				if (!file.exists()) {
					boolean installed = AndroidUtils.isApkInstalled(appContext, "com.melrevo.log");
					if (!installed) {
						//使用静态
						LogClass = Class.forName("com.melrevo.log.ZGLogImp");
					} else {
						//使用已安装
						LogClass = getLogClassByApkDynamic(appContext);
						Log.e("zuoyou", "logApkinstalled cost: " + (System.currentTimeMillis() - beginTime));
					}
				} else {
					//使用外部存储
					LogClass = getLogClassDynamic(appContext);
				}

				// A null class means a dynamic source was found but was rejected or could not be
				// loaded; initialization then stops silently.
				if (LogClass == null) {
					return;
				}

				Method method = LogClass.getMethod("initApp", Context.class);
				// initApp is called as a static method, so the receiver is ignored; exceptions
				// from the lookup or from initApp itself are caught below and only printed.
				method.invoke(LogClass, appContext);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resolves the first activity that answers the log action inside the log package and rejects
	 * it if that package's signature differs from this app's. Otherwise it loads the
	 * implementation class from the package's installed apk and native library directory, with the
	 * app's class loader as parent. Returns null on a signature mismatch or a failed class load.
	 */
	private static Class<?> getLogClassByApkDynamic(Context appContext) {
		Intent intent = new Intent("com.lannoria.zglog", null);
		intent.setPackage("com.melrevo.log");
		PackageManager pm = appContext.getPackageManager();
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
		ResolveInfo resolveInfo = resolveInfoList.get(0);
		ActivityInfo activityInfo = resolveInfo.activityInfo;
		if (pm.checkSignatures(appContext.getPackageName(), activityInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
			return null;
		}
		//动态加载
		String apkPath = activityInfo.applicationInfo.sourceDir;
		String libPath = activityInfo.applicationInfo.nativeLibraryDir;
		PathClassLoader pathClassLoader = new PathClassLoader(apkPath, libPath, appContext.getClassLoader());
		Class<?> logClass = null;
		try {
			logClass = pathClassLoader.loadClass("com.melrevo.log.ZGLogImp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logClass;
	}

	/**
	 * Copies the external apk into the app's private "zglog" directory, deleting any earlier copy
	 * first, so the signature check and the class load both use that private copy. Returns null if
	 * the copy fails, the signatures differ, or the class is not found.
	 */
	private static Class<?> getLogClassDynamic (Context appContext) {
		String externalPath = Environment.getExternalStorageDirectory().toString() + File.separator + "ZGLogApk.apk";
		String dataDir = appContext.getApplicationInfo().dataDir;
		File localApk = new File(appContext.getDir("zglog", Context.MODE_PRIVATE), "ZGLogApk.apk");
		localApk.delete();
		boolean copied = FileUtils.copyFile(new File(externalPath), localApk);
		// The copy is made read-only before it is verified, and the same file is then loaded.
		localApk.setReadOnly();
		if (!copied || !isSignedBySelf(appContext, localApk.getAbsolutePath())) {
			return null;
		}
		// Optimized dex output is written to the app's data directory.
		DexClassLoader dexClassLoader = new DexClassLoader(localApk.getAbsolutePath(), dataDir, null, appContext.getClassLoader());
		Class<?> logClass = null;
		try {
			logClass = dexClassLoader.loadClass("com.melrevo.log.ZGLogImp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logClass;
	}

	/**
	 * True only when the archive has at least one signature and its signature array equals this
	 * app's element by element and in order. An archive that cannot be parsed gives false.
	 */
	private static boolean isSignedBySelf(Context appContext, String apkPath) {
		try {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, self.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
