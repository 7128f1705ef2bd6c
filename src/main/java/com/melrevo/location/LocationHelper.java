/*
 * Forwards location calls to a class loaded by name at runtime, so the app still runs when that
 * class is absent. The private constructor looks up the class and calls its static getInstance
 * once. Each public method then passes its arguments to invoke, which finds the public method with
 * the same name and parameter types and calls it on that instance. If the lookup failed, every
 * call does nothing, because invoke returns null while either reflective field is null. Callers
 * get the one shared helper from getsInstance.
 */
package com.melrevo.location;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Method;
import java.util.Map;

public class LocationHelper {

    /**
     * Created lazily under the class lock in getsInstance, so at most one helper exists per class
     * loader.
     */
    private static LocationHelper sInstance;

    private Class<?> locationClass = null;
    /**
     * Object returned by the loaded class's static getInstance; it stays null if the class or that
     * method is missing, which turns every forwarded call into a no-op.
     */
    private Object instance = null;

    /**
     * Returns null when nothing was loaded, when exactly one of paramTypes and params is null, or
     * when lookup or the call throws; otherwise returns what the invoked method returned.
     */
    private Object invoke(String methodName, Class<?>[] paramTypes, Object[] params) {
        if (instance == null || locationClass == null) {
            return null;
        }
        Method method = null;
        try {
            if (paramTypes != null && params != null) {
                method = locationClass.getMethod(methodName, paramTypes);
                return method.invoke(instance, params);
            } else if (paramTypes == null && params == null) {
                method = locationClass.getMethod(methodName);
                return method.invoke(instance);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private LocationHelper() {
        try {
            locationClass = Class.forName("com.lannoria.lbs.Location");
            if (locationClass != null) {
                // getInstance is called as a static method, so reflection ignores the receiver
                // argument.
                instance = locationClass.getMethod("getInstance").invoke(locationClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized LocationHelper getsInstance() {
        if (sInstance == null) {
            sInstance = new LocationHelper();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        invoke("init", new Class<?>[]{Activity.class}, new Object[]{activity});
    }

    public void initApp(Application application) {
        invoke("initApp", new Class<?>[]{Application.class}, new Object[]{application});
    }

    public void appendQueryParameter(Map<String,Object> params) {
        invoke("appendQueryParameter", new Class<?>[]{Map.class}, new Object[]{params});
    }

    public void requestLocation(LocationListener listener) {
        invoke("requestLocation", new Class<?>[]{LocationListener.class}, new Object[]{listener});
    }
}
