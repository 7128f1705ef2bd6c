/*
 * Forwards application lifecycle calls and package install, delete and lookup requests by
 * reflection to one plugin-engine object created in the constructor. Unlike ThirdSdkReflect, it
 * calls methods on that object directly, with no getInstance lookup.
 */
package com.lannoria.plugin.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.lannoria.zgsdk.IApplication;

import java.lang.reflect.Method;

/**
 * Wraps the optional com.lannoria.droidplugin.ThirdPartySdk. If that class is missing or cannot be
 * instantiated, instance stays null and every call returns its fallback.
 */
public class ThirdSdkDroidPlugin implements IApplication {

	private Class<?> pluginClass = null;
	/**
	 * Created with newInstance, so the class needs an accessible no-argument constructor;
	 * otherwise the exception is printed and this stays null.
	 */
	private Object instance = null;
	
	public ThirdSdkDroidPlugin() {
        try {
			pluginClass = Class.forName("com.lannoria.droidplugin.ThirdPartySdk");
			if (pluginClass != null) {
				instance = pluginClass.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initApp(Application application) {
        invoke("initApp", new Class[]{Application.class}, new Object[]{application});
	}
	
	private Object invoke(String methodName, Class<?>[] paramTypes, Object[] params) {
		if (instance == null || pluginClass == null) {
			return null;
		}
		
		try {
			// If exactly one of paramTypes or params is null, the call is skipped and null is
			// returned; any lookup or invocation exception is swallowed the same way.
			if (paramTypes == null || params == null) {
				if (paramTypes == null && params == null) {
					Method method = pluginClass.getMethod(methodName);
					return method.invoke(instance);
				}
			} else {
				Method method = pluginClass.getMethod(methodName, paramTypes);
				return method.invoke(instance, params);
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public void attachBaseContext(Context baseContext) {
		// Forwarded like every other call here, so it does nothing when the plugin is absent.
		invoke("attachBaseContext", new Class[]{Context.class}, new Object[]{baseContext});
	}
	
	public int         installPackage(String filePath, int extras) {
		Object object = invoke("installPackage", new Class[]{String.class, int.class}, new Object[]{filePath, extras});
		// -100 is returned when the call fails or the plugin is absent; deletePackage uses 2
		// instead.
		return object == null ? -100 : (Integer) object;
	}
	public int         deletePackage(String packageId, int extras) {
		Object object = invoke("deletePackage", new Class[]{String.class, int.class}, new Object[]{packageId, extras});
		return object == null ? 2 : (Integer) object;
	}
	public PackageInfo getPackageInfo(String packageId, int extras) {
		Object object = invoke("getPackageInfo", new Class[]{String.class, int.class}, new Object[]{packageId, extras});
		return object == null ? null : (PackageInfo) object;
	}
}
