/*
 * Adapter that forwards every plugin and activity-lifecycle call by reflection to the public
 * static getInstance() singleton of an AdSdk class for one ad network. It matches the method by
 * name and exact parameter types. The class and method are looked up again on every call, and no
 * reference is cached. Any lookup or invocation failure is printed and turned into the string
 * "false". The typed getters (getAdsCache, getAdsId, getSupportAdType) map that, or any unexpected
 * result, to null, 0 or an empty array.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 广告平台分发
 */
public class AdsDispatcher implements IAdPlugin, IActivityAd {
    //平台名称
    private String mAdName;

    /**
     * adName selects the target class. When it is null or empty, invoke returns "false" without
     * any reflection.
     */
    public AdsDispatcher(String adName) {
        super();
        this.mAdName = adName;
    }

    /**
     * @param params 添加的参数
     */
    @Override
    public void appendInitParam(Map<String, Object> params) {
        // The returned value is ignored, so a missing target method only prints a stack trace.
        invoke("appendInitParam", new Class[]{Map.class}, new Object[]{params});
    }

    /**
     * @param params 添加的参数
     */
    @Override
    public void appendReportParam(Map<String, Object> params) {
        invoke("appendReportParam", new Class[]{Map.class}, new Object[]{params});
    }

    /**
     * @param param 添加的参数
     */
    @Override
    public void appendReqParam(Map<String, Object> param) {
        invoke("appendReqParam", new Class[]{Map.class}, new Object[]{param});
    }

    /**
     * @param id     广告类型
     * @param param  添加的参数
     */
    @Override
    public void appendSubPluginParam(int id, Map<String, Object> param) {
        // The lookup types must match the target's declared parameters exactly: int.class finds
        // only a method declared with a primitive int, not one declared with Integer.
        invoke("appendSubPluginParam", new Class[]{int.class, Map.class}, new Object[]{id, param});
    }

    /**
     * @param act        需要显示广告的位置
     * @param type       广告类型
     * @param jsonObject 参数
     * @param callback   回调
     */
    @Override
    public void checkAdState(Activity act, int type, JSONObject jsonObject, IAdPluginCallBack callback) {
        // The callback is only passed through. If the reflective call fails, the dispatcher never
        // invokes it.
        invoke("checkAdState", new Class[]{Activity.class, int.class, JSONObject.class, IAdPluginCallBack.class}, new Object[]{act, type, jsonObject, callback});
    }

    /**
     * @param act        需要显示广告的位置
     * @param i          广告类型
     * @param jsonObject 参数
     * @param callback   回调
     */
    @Override
    public void displayAd(Activity act, int i, JSONObject jsonObject, IAdPluginCallBack callback) {
        invoke("displayAd", new Class[]{Activity.class, int.class, JSONObject.class, IAdPluginCallBack.class}, new Object[]{act, i, jsonObject, callback});
    }

    /**
     * @return 进行缓存的类型列表
     */
    @Override
    public Vector<Integer> getAdsCache() {
        // The "false" returned on failure is not a Vector, so failure gives null. The element type
        // is not checked by the cast.
        Object result = invoke("getAdsCache", null, null);
        if (!(result instanceof Vector<?>)) {
            return null;
        }
        return (Vector<Integer>) result;
    }

    /**
     * @return 广告ID
     */
    public int getAdsId() {
        // A null result, for example from a void target, gives 0. On failure the non-null "false"
        // fails the Integer cast, and the caught ClassCastException also gives 0.
        Object result = invoke("getAdsId", null, null);
        if (result == null) {
            return 0;
        }
        try {
            return (Integer) result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * @return 支持的广告类型
     */
    @Override
    public int[] getSupportAdType() {
        // Failure yields an empty array, so an unreachable network looks the same as one that
        // supports no ad types.
        Object result = invoke("getSupportAdType", null, null);
        if (!(result instanceof int[])) {
            return new int[0];
        }
        return (int[]) result;
    }


    /**
     *  这个方法 各个平台实现，类名统一叫 AdSdk，方法名统一用 privateInit
     *
     * @param act        用于显示广告的act
     * @param jsonObject 参数
     * @param callback   回调
     */
    @Override
    public void init(final Activity act, final JSONObject jsonObject, final IAdPluginCallBack callback) {
        // init is routed to the target's privateInit, not to a method named init.
        invoke("privateInit", new Class[]{Activity.class, JSONObject.class, IAdPluginCallBack.class}, new Object[]{act, jsonObject, callback});
    }

    /**
     * 这里初始化一些Application Context
     * @param context ApplicationContext
     */
    @Override
    public void initApp(Application context) {
        invoke("initApp", new Class[]{Application.class}, new Object[]{context});
    }

    /**
     * 反射调用 com.lannoria.<平台名>.AdSdk 单例上的方法，失败时返回 "false"
     */
    public Object invoke(String methodName, Class<?>[] types, Object[] args) {
        if (!TextUtils.isEmpty(mAdName)) {
            // Every call goes by reflection to the singleton com.lannoria.<name>.AdSdk, where
            // <name> is mAdName without underscores, lowercased: "My_Net" →
            // com.lannoria.mynet.AdSdk.
            String className = String.format("com.lannoria.%s.AdSdk", mAdName.replace("_", "").toLowerCase());
            try {
                // If exactly one of types and args is null, neither branch runs, and "false" is
                // returned without calling the target.
                Object result = "false";
                Class<?> clazz = Class.forName(className);
                // getInstance is static, so Method.invoke ignores the clazz receiver passed here.
                Object instance = clazz.getMethod("getInstance").invoke(clazz);
                if (null != types && null != args) {
                    // getMethod finds only public methods, including inherited ones.
                    result = clazz.getMethod(methodName, types).invoke(instance, args);
                } else if (null == types && null == args) {
                    result = clazz.getMethod(methodName).invoke(instance);
                }
                // A void target method yields null here, not "false".
                return result;
            } catch (ClassNotFoundException classnotfoundexception) {
                classnotfoundexception.printStackTrace();
            } catch (NoSuchMethodException nosuchmethodexception) {
                nosuchmethodexception.printStackTrace();
            } catch (InvocationTargetException invocationtargetexception) {
                invocationtargetexception.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return "false";
        } else {
            return "false";
        }
    }

    /**
     * The lifecycle forwards below each call a target method with the same name and parameters.
     * hasFocus and the request codes are boxed for Method.invoke but matched by their primitive
     * types.
     */
    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        invoke("onActivityResult", new Class[]{Activity.class, int.class, int.class, Intent.class}, new Object[]{act, requestCode, resultCode, data});
    }

    @Override
    public void onCreate(Activity act) {
        invoke("onCreate", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onDestroy(Activity act) {
        invoke("onDestroy", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onKillProcess(Activity act) {
        invoke("onKillProcess", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onNewIntent(Activity act, Intent data) {
        invoke("onNewIntent", new Class[]{Activity.class, Intent.class}, new Object[]{act, data});
    }

    @Override
    public void onPause(Activity act) {
        invoke("onPause", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onRestart(Activity act) {
        invoke("onRestart", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onResume(Activity act) {
        invoke("onResume", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onStart(Activity act) {
        invoke("onStart", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onStop(Activity act) {
        invoke("onStop", new Class[]{Activity.class}, new Object[]{act});
    }

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        invoke("onWindowFocusChanged", new Class[]{Activity.class, boolean.class}, new Object[]{act, hasFocus});
    }

    @Override
    public void removeAd(Activity act, int type, JSONObject jsonObject, IAdPluginCallBack callback) {
        // Like displayAd, the callback is handed over untouched.
        invoke("removeAd", new Class[]{Activity.class, int.class, JSONObject.class, IAdPluginCallBack.class}, new Object[]{act, type, jsonObject, callback});
    }

}
