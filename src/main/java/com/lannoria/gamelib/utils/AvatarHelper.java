/*
 * Routes the results of avatar-related activity requests. A camera capture, expected at
 * avatar_capture.jpg in PathManager's external dir, or a gallery pick is sent to the system crop,
 * which writes avatar_crop.jpg into the app's external cache dir. When the crop returns, the image
 * is re-saved as a JPEG into avatarDirPath and the listener is called once the upload finishes.
 * The static avatarDirPath is shared state and should be set through setAvatarDirPath before a
 * crop result arrives. deleteDir is a separate cleanup that removes aged date-named folders and
 * old files.
 */
package com.lannoria.gamelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lannoria.gamelib.basic.PathManager;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.BaseUtils;
import com.melrevo.utils.FileUtils;
import com.melrevo.utils.JSONUtils;
import com.melrevo.utils.PathUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Avatar flow: a camera capture or gallery pick goes to the system crop, then the result is saved
 * as JPEG and uploaded through ZGSDKForLannoRia.updateUserIcon.
 */
public class AvatarHelper {

	/**
	 * Target folder for the saved crop; null or empty makes onActivityResult fall back to
	 * PathUtils' external dir.
	 */
	public static String avatarDirPath;

	public static final String AVATAR_CAPTURE = "avatar_capture.jpg";
	public static final String AVATAR_CROP = "avatar_crop.jpg";

	public interface AvatarCallback {
		void onSubmit(File avatar, JSONObject data);
	}

	/**
	 * The capture file as the camera and crop apps open it: from Android 7 on a file:// URI may not
	 * leave the app, so it goes through the manifest's file provider.
	 */
	public static Uri getCaptureUri(Context context, File captureFile) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", captureFile);
		}
		return Uri.fromFile(captureFile);
	}

	// 清除过期的目录和文件
	public static void deleteDir(File file, int expire) {
		// A missing path or a plain file is ignored.
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		File[] temp = file.listFiles();
		Date date;
		for (File dir : temp) {
			try {
				if (dir.isDirectory()) {
					// Subfolders are aged by their name read as yyyy-MM-dd, not by their
					// timestamp; a name that doesn't parse throws, the catch below logs it, and
					// that folder is kept.
					date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dir.getName());
					if (isExpire(date.getTime(), expire)) {
						FileUtils.deleteDirectory(dir);
					}
				} else if (dir.isFile()) {
					// Plain files are aged by their last-modified time instead.
					if (isExpire(dir.lastModified(), expire)) {
						dir.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whole days elapsed, truncated, and expired once that reaches expire; with expire 3, an age
	 * of 3.9 days gives 3 and is expired, while 2.9 days gives 2 and is kept.
	 */
	private static boolean isExpire(long time, int expire) {
		int days;
		days = (int) ((System.currentTimeMillis() - time) / (1000 * 60 * 60 * 24L));
		if (days < expire) {
			return false;
		}
		return true;
	}

	public static String getAvatarDirPath() {
		return avatarDirPath;
	}

	/**
	 * 在指定目录中查找头像文件并copy到目标目录下
	 * 
	 * @param avatarDirPath
	 *            查找头像的目录
	 * @param cropFilePath
	 *            目标目录
	 * @param destAvatarName
	 *            头像文件名
	 * @return 复制后的文件路径，失败时为空字符串
	 */
	public static String moveAvatar(File avatarDirPath, File cropFilePath, String destAvatarName) {
		File avatarFile = FileUtils.searchFile(avatarDirPath, destAvatarName);
		File file;
		if (avatarFile != null) {
			// The copy keeps the same file name inside cropFilePath and returns its absolute path.
			file = new File(cropFilePath, destAvatarName);
			if (FileUtils.copyFile(avatarFile, file)) {
				return file.getAbsolutePath();
			}
		}
		return "";
	}

	/**
	 * aspect fills both aspectX and aspectY, so the crop is square at outputSize by outputSize.
	 * With return-data false, the result is the file at the output URI. Any exception, such as no
	 * app handling the crop action, is swallowed and nothing starts.
	 */
	private static void gotoImageCrop(Activity act, Uri uri, int aspect, int outputSize, int reqCodeCrop) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspect);
			intent.putExtra("aspectY", aspect);
			intent.putExtra("outputX", outputSize);
			intent.putExtra("outputY", outputSize);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			// This location must match the one the crop branch of onActivityResult reads back.
			Uri cropUri = Uri.fromFile(new File(act.getExternalCacheDir(), AVATAR_CROP));
			intent.putExtra("output", cropUri);
			ZGLog.e("wings", "cropfile=" + cropUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			act.startActivityForResult(intent, reqCodeCrop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * requestCode is checked against capture, then pick, then crop, so if two of the codes are
	 * equal the earlier branch wins. The capture and pick branches only launch the crop, and only
	 * the crop branch saves and uploads.
	 */
	public static void onActivityResult(final Activity act, int requestCode, int resultCode, Intent data,
			int reqCodeCapture, int reqCodeCrop, int reqCodePick, final AvatarCallback listener) {
		final File cropFile;
		Bitmap bitmap = null;
		if (requestCode == reqCodeCapture) {// capture
			File captureFile = new File(PathManager.getInstance().getExternalDir(), AVATAR_CAPTURE);
			// A cancelled capture or a missing capture file ends silently.
			if (resultCode == Activity.RESULT_OK && captureFile.exists()) {
				Uri captureUri = getCaptureUri(act, captureFile);
				gotoImageCrop(act, captureUri, 1, 200, reqCodeCrop);
			}

		} else if (requestCode == reqCodePick) {// select
			// A pick result without a URI ends silently.
			if (data == null || data.getData() == null) {
				return;
			}
			Uri selectUri = data.getData();
			gotoImageCrop(act, selectUri, 1, 200, reqCodeCrop);

		} else if (requestCode == reqCodeCrop) {// crop
			// A bitmap in the "data" extra is used directly. Otherwise the crop output file is
			// decoded. A null result intent returns without reading the file.
			if (data == null || data.getParcelableExtra("data") == null) {
				if (data == null) {
					return;
				}
				Uri cropUri = Uri.fromFile(new File(act.getExternalCacheDir(), AVATAR_CROP));
				InputStream in = null;
				try {
					in = act.getContentResolver().openInputStream(cropUri);
					// An undecodable file gives a null bitmap, and the compress below then throws;
					// the general catch at the end swallows it, so nothing is uploaded.
					bitmap = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
				ZGLog.e("wings", "cropuri=" + cropUri);
			} else {
				bitmap = data.getParcelableExtra("data");
			}
			try {
				String dirPath = getAvatarDirPath();
				String filePath;
				// An unset avatarDirPath falls back to the external dir from PathUtils.
				if (TextUtils.isEmpty(dirPath)) {
					filePath = PathUtils.getInstance().getExternalDir().toString();
				} else {
					filePath = dirPath;
				}
				File dirFile = new File(filePath);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				// Same name as the crop output but in a different folder, overwriting any earlier
				// avatar there.
				cropFile = new File(filePath, AVATAR_CROP);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cropFile));
				try {
					// Quality 100 keeps the re-encode as close to the crop result as JPEG allows.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}

				// Uploads the bytes of the file just written, under the name avatar_crop.jpg, with
				// a progress message.
				ZGSDKForLannoRia.updateUserIcon(act, AVATAR_CROP, BaseUtils.fileToBytes(cropFile), "头像上传中……",
						new IZGCallback() {
							// Upload errors are dropped, so the listener is never told about them.
							@Override
							public void onError(ZGErrorCode errorCode, String message) {
							}

							@Override
							public void onFinished(String data) {
								// The server reply is parsed to JSON; listener must be non-null by
								// the time the upload finishes.
								listener.onSubmit(cropFile, JSONUtils.string2JSON(data));
							}
						});
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setAvatarDirPath(String avatarDirPath) {
		AvatarHelper.avatarDirPath = avatarDirPath;
	}
}
