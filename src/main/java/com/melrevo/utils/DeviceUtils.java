package com.melrevo.utils;

import android.content.Context;

import com.melrevo.annotation.Keep;

/**
 * 设备/屏幕相关工具
 */
@Keep
public class DeviceUtils {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
