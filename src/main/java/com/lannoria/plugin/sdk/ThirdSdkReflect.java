/*
 * Resolves SDK names to com.lannoria.<package>.ThirdPartySdk classes and calls methods on their
 * singletons by reflection. getSDKClass does the name mapping for invoke and invoke1, while
 * reflect builds the class name itself. The entry points differ in how they get the singleton:
 * invoke calls getInstance(), while reflect and invoke1 call getInstance(String) with the name as
 * given. Each catches exceptions and returns null.
 */
package com.lannoria.plugin.sdk;

import android.text.TextUtils;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.melrevo.log.ZGLog;

import java.lang.reflect.Method;

public class ThirdSdkReflect {

	/**
	 * Maps an SDK name to its class. ZEN_GAME gives com.lannoria.sdk.ThirdPartySdk. Other names go
	 * through the name adapter first, then MM_SMS becomes "mm" and anything else drops underscores
	 * and is lower-cased, so "UNI_PAY" gives com.lannoria.unipay.ThirdPartySdk. Returns null for an
	 * empty or unloadable name.
	 */
	public static Class<?> getSDKClass(String sdkName) {
		if (TextUtils.isEmpty(sdkName)) {
			return null;
		}
		
		Class<?> _class = null;
		String clsname = sdkName.equals("ZEN_GAME") ? "com.lannoria.sdk.ThirdPartySdk" : String.format("com.lannoria.%s.ThirdPartySdk", sdkName.equalsIgnoreCase("MM_SMS") ? "mm" : sdkName.replace("_", "").toLowerCase());
		// The class name built just above is kept only for ZEN_GAME; every other name is rebuilt
		// below after the adapter lookup.
		if (!sdkName.equals("ZEN_GAME")) {
			// the configured adapter may map the SDK name to another package
			if (!TextUtils.isEmpty(ZGBaseConfigHelper.getInstance().getSDKNameAdapter().get(sdkName))) {
				// The adapted name then goes through the same MM_SMS and underscore rules, e.g. an
				// adapter value of "MM_SMS" yields com.lannoria.mm.ThirdPartySdk.
				sdkName = ZGBaseConfigHelper.getInstance().getSDKNameAdapter().get(sdkName);
			}
			clsname = String.format("com.lannoria.%s.ThirdPartySdk", sdkName.equalsIgnoreCase("MM_SMS") ? "mm" : sdkName.replace("_", "").toLowerCase());
		}
		try {
			// Only ClassNotFoundException is caught; linkage or static-initializer errors from
			// Class.forName still propagate.
			_class = Class.forName(clsname);
		} catch (ClassNotFoundException e) {
		}
		
		return _class;
	}
	
	/**
	 * Uses neither the adapter nor the MM_SMS rule, so "MM_SMS" resolves to com.lannoria.mmsms
	 * here.
	 */
	public static Object reflect(String sdkName, String methodName, Class<?>[] paramTypes, Object[] params) {
		Object ret = null;
		
		Class<?> _class = null;
		//默认由包名去反射
		if (TextUtils.isEmpty(sdkName)) {
			return null;
		} else {
			String clsname = String.format("com.lannoria.%s.ThirdPartySdk", sdkName.replace("_", "").toLowerCase());
			try {
				_class = Class.forName(clsname);
			} catch (ClassNotFoundException e) {
			}
		}
		
		if (_class != null) {
			try {
				// getInstance must be a public static method taking a String; the receiver
				// argument is ignored for static methods.
				Object instance = _class.getMethod("getInstance", String.class).invoke(_class, sdkName);
				// When exactly one of paramTypes and params is null, neither branch runs and null
				// is returned.
				if (paramTypes != null && params != null) {
					Method method = _class.getMethod(methodName, paramTypes);
					ret = method.invoke(instance, params);
				} else if (paramTypes == null && params == null) {
					Method method = _class.getMethod(methodName);
					ret = method.invoke(instance);
				}
				
			} catch (Exception e) {
			}
		}
		
		return ret;
	}

	public static Object invoke(String sdkName, String methodName) {
		return invoke(sdkName, methodName, null, null);
	}

	public static Object invoke(String sdkName, String methodName, Class<?>[] paramTypes, Object[] params) {
		Class<?> _class = getSDKClass(sdkName);
		
		try {
			if (_class == null) {
				return null;
			}
			
			// Needs a public static no-argument getInstance; a class that only offers
			// getInstance(String) makes every call through here return null.
			Object instance = _class.getMethod("getInstance").invoke(_class);
			
			if (paramTypes != null && params != null) {
				Method method = _class.getMethod(methodName, paramTypes);
				return method.invoke(instance, params);
			} else if (paramTypes == null && params == null) {
				Method method = _class.getMethod(methodName);
				return method.invoke(instance);
			}
		} catch (Exception e) {
		}
		
		return null;
	}


    public static Object invoke1(String sdkName, String methodName, Class<?>[] paramTypes, Object[] params) {
        Class<?> _class = getSDKClass(sdkName);

        // Logged before the class check, so calls for names that do not resolve are logged too.
        ZGLog.i("ThirdSdkReflect", "invoke sdk: " + sdkName + ", methodName: " + methodName);
        try {
            if (_class == null) {
                return null;
            }

            Object instance = _class.getMethod("getInstance", String.class).invoke(_class, sdkName);

            if (paramTypes != null && params != null) {
                Method method = _class.getMethod(methodName, paramTypes);
                return method.invoke(instance, params);
            } else if (paramTypes == null && params == null) {
                Method method = _class.getMethod(methodName);
                return method.invoke(instance);
            }
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            // Reached for failures other than a missing method, including
            // InvocationTargetException wrapping an exception thrown inside the SDK; a missing
            // method is ignored without output.
            e.printStackTrace();
        }

        return null;
    }

}
