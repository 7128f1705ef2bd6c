package com.lannoria.gamelib.utils;

import android.text.TextUtils;

public class ThirdSdkReflect {

	/**
	 * "Foo_Bar" maps to com.lannoria.foobar.ThirdPartySdk: underscores are removed and the name is
	 * lowercased. Returns null for an empty name or a class that can't be found.
	 */
	public static Class<?> getSDKClass(String sdkName) {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(sdkName)) {
			String className = String.format("com.lannoria.%s.ThirdPartySdk",
					sdkName.replace("_", "").toLowerCase());
			try {
				cls = Class.forName(className);
			} catch (ClassNotFoundException ignored) {
			}
		}
		return cls;
	}

	public static Object invoke(String sdkName, String methodName) {
		return invoke(sdkName, methodName, null, null);
	}

	/**
	 * 反射三方sdk对应的方法，getInstance时传入sdk名称
	 * 
	 * @param sdkName
	 *            sdk名称
	 * @param methodName
	 *            方法名称
	 * @param methodTypes
	 *            参数类型数组
	 * @param args
	 *            参数数组
	 * @return 反射结果
	 */
	public static Object invoke1(String sdkName, String methodName, Class<?>[] methodTypes, Object[] args) {

		final Class<?> cls = getSDKClass(sdkName);
		try {
			if (cls == null)
				return null;
			// Unlike invoke, this passes sdkName to a getInstance(String) factory; getInstance is
			// static, so the receiver is ignored.
			final Object obj = cls.getMethod("getInstance", String.class).invoke(cls, sdkName);
			if (methodTypes != null && args != null) {
				return cls.getMethod(methodName, methodTypes).invoke(obj, args);
			}
			// If exactly one of types or args is null, nothing is called and null is returned.
			if (methodTypes == null && args == null) {
				return cls.getMethod(methodName).invoke(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 反射三方sdk对应的方法
	 * 
	 * @param sdkName
	 *            sdk名称
	 * @param methodName
	 *            方法名称
	 * @param methodTypes
	 *            参数类型数组
	 * @param args
	 *            参数数组
	 * @return 反射结果
	 */
	public static Object invoke(String sdkName, String methodName, Class<?>[] methodTypes, Object[] args) {
		final Class<?> cls = getSDKClass(sdkName);
		try {
			if (cls == null)
				return null;
			// Every exception, including one thrown by the target, is swallowed. Null also comes
			// back from void methods, so it does not signal failure.
			final Object obj = cls.getMethod("getInstance").invoke(cls);
			if (methodTypes != null && args != null) {
				return cls.getMethod(methodName, methodTypes).invoke(obj, args);
			}
			if (methodTypes != null || args != null) {
				return null;
			}
			return cls.getMethod(methodName).invoke(obj);
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * 第一个参数为sdk名称，用于拼出类名并传给getInstance
	 * 
	 * @param className
	 *            sdk名称
	 * @param methodName
	 *            方法名
	 * @param methodTypes
	 *            参数类型数组
	 * @param args
	 *            参数数组
	 * @return 反射结果
	 */
	public static Object reflect(String className, String methodName, Class<?>[] methodTypes, Object[] args) {
		Class<?> cls = null;
		if (!TextUtils.isEmpty(className)) {
			String _className = String.format("com.lannoria.%s.ThirdPartySdk",
					className.replace("_", "").toLowerCase());
			try {
				cls = Class.forName(_className);
			} catch (ClassNotFoundException ignored) {
			}
		}
		try {
			if (cls != null) {
				// Same lookup and call rules as invoke1, but errors are silent.
				Object obj = cls.getMethod("getInstance", String.class).invoke(cls, className);
				if (methodTypes != null && args != null) {
					return cls.getMethod(methodName, methodTypes).invoke(obj, args);
				}
				if (methodTypes == null && args == null) {
					return cls.getMethod(methodName).invoke(obj);
				}
				return null;
			}
		} catch (Exception ignored) {
		}
		return null;
	}
}
