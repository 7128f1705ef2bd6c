package com.melrevo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Android 相关的通用工具方法
 */
@Keep
public class AndroidUtils {

	private static final String TAG = "AndroidUtils";

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private static Handler sMainHandler;

	/**
	 * 在主线程执行;已在主线程时直接执行
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (runnable == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		synchronized (AndroidUtils.class) {
			if (sMainHandler == null) {
				sMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		sMainHandler.post(runnable);
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			ZGLog.e(TAG, "isConnected", e);
			return false;
		}
	}

	/**
	 * 指定包名的应用是否已安装
	 */
	public static boolean isApkInstalled(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getAppName(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			CharSequence label = context.getPackageManager().getApplicationLabel(info);
			return label == null ? "" : label.toString();
		} catch (Exception e) {
			ZGLog.e(TAG, "getAppName", e);
			return "";
		}
	}

	public static Drawable getAppIcon(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationIcon(context.getApplicationInfo());
		} catch (Exception e) {
			ZGLog.e(TAG, "getAppIcon", e);
			return null;
		}
	}

	public static String getPackageName(Context context) {
		return context == null ? "" : context.getPackageName();
	}

	/**
	 * 设备标识:IMEI,拿不到时用 ANDROID_ID
	 */
	@SuppressWarnings({"deprecation", "MissingPermission"})
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			ZGLog.w(TAG, "getImei: " + e);
		}
		if (TextUtils.isEmpty(imei)) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				ZGLog.w(TAG, "getImei android id: " + e);
			}
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 运营商 MCC+MNC,例如 46000
	 */
	public static String getCarrier(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String operator = tm.getSimOperator();
				return operator == null ? "" : operator;
			}
		} catch (Exception e) {
			ZGLog.w(TAG, "getCarrier: " + e);
		}
		return "";
	}

	/**
	 * GSM 基站信息(mcc, mnc, lac, cid),拿不到时返回 null
	 */
	@SuppressWarnings({"deprecation", "MissingPermission"})
	public static Map<String, Object> getGSMCellLocationInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return null;
			}
			CellLocation location = tm.getCellLocation();
			if (!(location instanceof GsmCellLocation)) {
				return null;
			}
			GsmCellLocation gsm = (GsmCellLocation) location;
			Map<String, Object> map = new HashMap<String, Object>();
			String operator = tm.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				map.put("mcc", operator.substring(0, 3));
				map.put("mnc", operator.substring(3));
			}
			map.put("lac", gsm.getLac());
			map.put("cid", gsm.getCid());
			return map;
		} catch (Exception e) {
			ZGLog.w(TAG, "getGSMCellLocationInfo: " + e);
			return null;
		}
	}

	/**
	 * 读取 application 节点下的 meta-data
	 */
	public static String getMetaInApplication(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta == null || !meta.containsKey(key)) {
				return null;
			}
			Object value = meta.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			ZGLog.e(TAG, "getMetaInApplication " + key, e);
			return null;
		}
	}

	public static void hideSoftInput(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 启动本应用的入口 Activity
	 */
	public static void launchGame(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			ZGLog.e(TAG, "launchGame: no launch intent");
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	/**
	 * 打开 QQ
	 */
	public static void gotoQQ(Context context) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
			if (intent == null) {
				ZGLog.w(TAG, "gotoQQ: not installed");
				return;
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			ZGLog.e(TAG, "gotoQQ", e);
		}
	}

	/**
	 * 复制文本到剪贴板
	 */
	public static void setPrimaryClip(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}

	/**
	 * 确定/取消对话框
	 */
	public static AlertDialog showAlertDialog(Activity activity, int titleRes, int msgRes,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(titleRes)
				.setMessage(msgRes)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener)
				.setCancelable(false)
				.create();
		dialog.show();
		return dialog;
	}

	/**
	 * 以自定义布局显示对话框,closeViewId 对应的 View 点击后关闭
	 */
	public static AlertDialog showCustomDialog(Context context, int layoutRes, int closeViewId) {
		View content = LayoutInflater.from(context).inflate(layoutRes, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(content);
		View close = content.findViewById(closeViewId);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
		return dialog;
	}
}
