/*
 * Bridges the Unity game and the platform layer in both directions. Calls from the game go out
 * through action(), which turns a numeric action into a method name via JNIDefine and invokes that
 * static PlatEX method with (Context, String), or through the direct login, pay and switchAccount
 * wrappers. Results come back through the on*Back callbacks and onEvent, which wrap them in JSON
 * and hand them to Unity with UnitySendMessage. The Unity object and method names come from
 * ZGUnityPlayerActivity.loginObjs. mContext must be assigned before action() or pay() is used,
 * since both pass it on.
 */
package com.lannoria.platform;

import android.content.Context;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.lannoria.basic.ZGUnityPlayerActivity;
import com.lannoria.gamelib.JNIDefine;
import com.lannoria.gamelib.PlatEX;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.JSONUtils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class LannoRiaPlatformUnity {

    /**
     * These four strings become the methodName field of the JSON sent to Unity, telling the game
     * which kind of result arrived.
     */
    public static final String ACTION = "action";
    public static final String LOGIN = "login";
    public static final String PAY = "pay";
    public static final String SWITCHACCOUNT = "switchAccount";

    /**
     * Shared context passed to every reflective PlatEX call and to pay; if it was never assigned,
     * null is passed along.
     */
    public static Context mContext;

    /**
     * 通过反射调用PlatEX中与action对应的方法
     *
     * @param action     方法编号
     * @param actionJson 传给方法的参数
     * @return 方法返回的字符串，否则为空串
     */
    public static String action(int action, String actionJson) {
        String res = "";
        // An action number with no mapped name skips the call entirely and returns the empty
        // string.
        String methodName = JNIDefine.getMethodName(action);
        if (methodName != null) {
            try {
                Class[] stringClass = {Context.class, String.class};
                Object[] paras = {mContext, actionJson};
                // getMethod matches only public methods whose parameters are exactly (Context,
                // String); any other signature throws NoSuchMethodException, which the catch below
                // turns into an empty result.
                Method method = PlatEX.class.getMethod(methodName, stringClass);
                // The target is a static method, so the receiver argument is ignored; a void
                // method or non-String return leaves res as the empty string.
                Object ret = method.invoke(PlatEX.class, paras);
                if (ret instanceof String) {
                    res = (String) ret;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    public static void login(Context context) {
        PlatEX.login(context, true);
    }

    public static void onEvent(int eventId, String data) {
        ZGLog.i("OnEvent", "OnEvent " + eventId +": " + data);
        // Callbacks arriving before loginObjs is set are dropped; each callback kind uses a fixed
        // callbackId (login 0, switch account 1, pay 2, generic event 3) so the game can tell them
        // apart.
        if (ZGUnityPlayerActivity.loginObjs != null) {
            sendMessage(ACTION, eventId, data, ZGUnityPlayerActivity.loginObjs[0], ZGUnityPlayerActivity.loginObjs[1], 3L);
        }
    }

    public static void onLoginBack(int eventId, String data) {
        ZGLog.i("OnEvent", "OnEvent onLoginBack: " + eventId + data);
        if (ZGUnityPlayerActivity.loginObjs != null) {
            sendMessage(LOGIN, eventId, data, ZGUnityPlayerActivity.loginObjs[0], ZGUnityPlayerActivity.loginObjs[1], 0L);
        }
    }

    public static void onPayBack(int eventId, String data) {
        ZGLog.i("OnEvent", "OnEvent onPayBack: " + eventId + data);
        if (ZGUnityPlayerActivity.loginObjs != null) {
            sendMessage(PAY, eventId, data, ZGUnityPlayerActivity.loginObjs[0], ZGUnityPlayerActivity.loginObjs[1], 2L);
        }
    }

    public static void onSwitchAccountBack(int eventId, String data) {
        ZGLog.i("OnEvent", "OnEvent onSwitchAccountBack: " + eventId + data);
        if (ZGUnityPlayerActivity.loginObjs != null) {
            sendMessage(SWITCHACCOUNT, eventId, data, ZGUnityPlayerActivity.loginObjs[0], ZGUnityPlayerActivity.loginObjs[1], 1L);
        }
    }

    public static void pay(String body) {
        ZGLog.i("ACTION", "Action pay: " + body);
        JSONObject json = JSONUtils.string2JSON(body);
        if (json != null) {
            // 标记从游戏页面调用了支付接口
            try {
                // The parsed payload is re-serialized with this extra flag, so PlatEX receives the
                // caller's fields plus positive_scene; unparsable input never reaches PlatEX.
                json.putOpt("positive_scene", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PlatEX.pay(mContext, json.toString());
        }
    }

    public static void sendMessage(String type, int eventId, String data,
                                   String objName, String retName, long callbackId) {
        // Passing null extra means the payInfo key is never added.
        sendMessage(type, eventId, data, null, objName, retName, callbackId);
    }

    /**
     * Builds e.g. {"methodName":"pay","callbackId":2,"data":"...","errorCode":"0"}; eventId is
     * sent as a string, and a null data removes the key instead of storing null.
     */
    public static void sendMessage(String type, int eventId, String data, String extra, String objName, String retName, long callbackId) {
        JSONObject json = new JSONObject();
         try {
             json.put("methodName", type);
             json.put("callbackId", callbackId);
             json.put("data", data);
             json.put("errorCode", String.valueOf(eventId));
             if (!TextUtils.isEmpty(extra)) {
                 json.put("payInfo", extra);
             }
             ZGLog.e("sendMessage","sendMessage:"+objName+retName+callbackId+json.toString());

             UnityPlayer.UnitySendMessage(objName, retName, json.toString());
         } catch (Error e) {
             e.printStackTrace();
         } catch (Exception e2) {
             e2.printStackTrace();
         }
     }

    public static void switchAccount(Context context) {
        PlatEX.switchAccount(context);
    }

}
