package com.melrevo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件工具
 */
@Keep
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 复制文件,目标的父目录不存在时创建;成功返回 true
	 */
	public static boolean copyFile(File src, File dst) {
		if (src == null || dst == null || !src.isFile()) {
			return false;
		}
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			ZGLog.e(TAG, "copyFile " + src + " -> " + dst, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * 删除目录及其内容
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else {
					child.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * 在目录(含子目录)中查找指定文件名的文件,找不到返回 null
	 */
	public static File searchFile(File dir, String name) {
		if (dir == null || TextUtils.isEmpty(name) || !dir.isDirectory()) {
			return null;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return null;
		}
		for (File child : children) {
			if (child.isFile() && name.equals(child.getName())) {
				return child;
			}
		}
		for (File child : children) {
			if (child.isDirectory()) {
				File found = searchFile(child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * 读取 assets 下的配置文件为 JSONObject:内容是 JSON 对象时直接解析,否则按 key=value 行解析
	 * (空行和 # 开头的行跳过)。文件打不开返回 null
	 */
	public static JSONObject getJSONObjectForFile(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder all = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				all.append(line).append('\n');
			}
			String content = all.toString().trim();
			if (content.startsWith("{")) {
				return new JSONObject(content);
			}
			JSONObject json = new JSONObject();
			for (String item : content.split("\n")) {
				item = item.trim();
				if (TextUtils.isEmpty(item) || item.startsWith("#")) {
					continue;
				}
				int index = item.indexOf('=');
				if (index <= 0) {
					continue;
				}
				json.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
			}
			return json;
		} catch (IOException e) {
			ZGLog.e(TAG, "getJSONObjectForFile " + assetName, e);
			return null;
		} catch (JSONException e) {
			ZGLog.e(TAG, "getJSONObjectForFile " + assetName, e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
