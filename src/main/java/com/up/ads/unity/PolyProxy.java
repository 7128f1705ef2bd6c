/*
 * Acts as the Unity-side bridge: it finds the game's activity and Unity's UnitySendMessage method
 * by reflection, then hands BaseProxy a callback that sends SDK results back to the game as a JSON
 * string. The target game object and function come from iniSDK or iniSDKByZone, or from the first
 * privacy or region query when none were set yet. Each public query or init first calls
 * tryToGetGameActivity, so it still works if the activity was not found earlier. When the activity
 * is still missing, it returns failure text or 0, or only logs.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.up.ads.UPAdsSdk;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;
import com.up.ads.tool.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class PolyProxy extends BaseProxy {

	/**
	 * Names of the Unity object and method that receive every message. They are set by
	 * iniSDKByZone, or by the privacy and region queries only while sGameObjectName is empty.
	 */
	private static String sGameObjectName;
	private static String sGameFunctionName;

	/**
	 * Both are set together by ivokeUnityActivity; while the method is null, messages to Unity are
	 * silently dropped.
	 */
	private static Object sUnityPlayerObject;
	private static Method sUnitySendMessageMethod;
	
	private static PolyProxyCallback polyProxyCallback = new PolyProxyCallback() {
		
		@Override
		public void invokeUnitySendMessage(String methodName, String msg, String oid) {
			if (sUnitySendMessageMethod != null) {
				try {
					JSONObject json = new JSONObject();
					json.put("function", methodName);
					json.put("message", msg);
					json.put("cpadsid", oid);
					
					String params = json.toString();
					
					if (ReportDispatcher.isEnabled()) {
                    	EventReporter.reportPluginMethodSend("invokeUnitySendMessage :" + params);
                    }
                                       
                    sUnitySendMessageMethod.invoke(sUnityPlayerObject, PolyProxy.sGameObjectName, PolyProxy.sGameFunctionName, params);
                    
					unityLogi(PolyProxy.TAG, "invokeUnitySendMessage :" + params);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Maps the SDK's status to an int for the game: 1 for accepted, 2 for defined, and 0 for any
	 * other status or when no activity is found; updateAccessPrivacyInfoStatus takes the same
	 * codes.
	 */
	public static int getAccessPrivacyInfoStatus() {
		
		tryToGetGameActivity();
		
		Activity activity = getActivity();
		if (activity != null) {
			UPAccessPrivacyInfoStatusEnum statusEnum = UPAdsSdk.getAccessPrivacyInfoStatus(activity.getApplicationContext());
			if (statusEnum == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted) {
				return 1;
			
			} else if (statusEnum == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
				return 2;
			}
			
		} else {
			unityLogi(TAG, "Fail to Call getAccessPrivacyInfoStatus, because of the activity object is not got.");
		}	
		
		return 0;
	}

	/**
	 * Passes zone 2, which bindSDKWithPolyProxyCallback treats as automatic.
	 */
	public static String iniSDK(String objectName, String functionName) {
		return iniSDKByZone(objectName, functionName, 2);
	}
	
	public static String iniSDKByZone(String objectName, String functionName, int zone) {
		unityLogi(TAG, "iniSDK, sGameObjectName :" + objectName);
		unityLogi(TAG, "iniSDK, sGameFunctionName :" + functionName);
		
		// The names are stored before the activity check, so they stay set even when this call
		// reports failure.
		sGameObjectName = objectName;
		sGameFunctionName = functionName;
		
		tryToGetGameActivity();
		
		Activity activity = getActivity();
		// Returns a status string rather than throwing, so the caller gets "Fail" text when
		// neither lookup finds an activity.
		if (activity == null) {
			return "---- unity iniAndroidSDK(" + zone + ") Fail-----";
		}
		
		bindSDKWithPolyProxyCallback(activity, zone, polyProxyCallback);
		
		return "---- unity iniAndroidSDK(" + zone + ") Susscess-----";
	}

	public static void isEuropeanUnionUser(String objectName, String functionName) {
		
		Log.i(TAG, "isEuropeanUnionUser() called.");
		
		tryToGetGameActivity();
		
		Activity activity = getActivity();
		if (activity != null) {

			// A name set earlier by iniSDK wins; these arguments are only a fallback and replace
			// both names together.
			if (TextUtils.isEmpty(sGameObjectName)) {
				sGameObjectName = objectName;
				sGameFunctionName = functionName;
			}

			// The answer arrives through the SDK callback and goes back to Unity as
			// user_is_european_union or user_not_is_european_union, with the message "finished".
			UPAdsSdk.isEuropeanUnionUser(activity.getApplicationContext(), new UPAdsSdk.UPEuropeanUnionUserCheckCallBack() {
				@Override
				public void isEuropeanUnionUser(boolean is_euro_user) {

					String status = is_euro_user ? Function_User_Is_European_User : Function_User_IsNot_European_User;
					polyProxyCallback.invokeUnitySendMessage(status, "finished", "");
				}
			});

		} else {
			unityLogi(TAG, "Fail to Call isEuropeanUnionUser, because of the activity object is not got.");
		}
	}

	/**
	 * True whenever an activity reference is held and still alive; it does not check the engine
	 * itself.
	 */
	public static boolean isUnityGame() {
		Activity activity = getActivity();
		return activity != null;
	}

	private static void ivokeUnityActivity() {
		boolean is_loading_framework = false;

		Class<?> unityPlayerCls = null;

		try {
			if (!is_loading_framework) {
				unityLogi(TAG, "try to load UnityPlayer");
				unityPlayerCls = Class.forName("com.unity3d.player.UnityPlayer");
			}
			if (unityPlayerCls == null) {
				return;
			}

			unityLogi(TAG, "try to get currentActivity");

			// Class.forName throws when UnityPlayer is absent, and the outer catch then ends the
			// method, so games without it skip all of this.
			Field field = unityPlayerCls.getDeclaredField("currentActivity");
			field.setAccessible(true);

			// get currentActivity
			Object activityObj = field.get(null);
			boolean founded = false;
			if (activityObj != null && activityObj instanceof Activity) {
				founded = true;
				unityLogi(TAG, "find the currentActivity");
				setActivity((Activity) activityObj);
			}

			if (!founded) {
				unityLogi(TAG, "will find the currentActivity in all fields.");
				Field fields[] = unityPlayerCls.getDeclaredFields();
				if (fields != null) {
					for (Field f : fields) {
						String fullname = f.getType().getName();
						unityLogi(TAG, fullname);
						// Matches only fields declared with the exact type name
						// android.app.Activity, not subclasses of it.
						if (fullname.equals("android.app.Activity")) {
							f.setAccessible(true);
							// f.get(null) requires a static field; an instance field throws here
							// and ends the whole method through the outer catch.
							Activity activity = (Activity) f.get(null);
							setActivity(activity);
							unityLogi(TAG, "has found the currentActivity");
							break;
						}
					}
				}
			}

			Activity activity = getActivity();
			if (activity != null) {
				unityLogi(TAG, "will find the avail unityplayer object.");

				Object unityplayer_object = null;
				// get unityplayer object
				Class<?> activityCls = activity.getClass();
				while (activityCls != null) {
					try {
						Field[] fields = activityCls.getDeclaredFields();
						if (fields != null) {
							for (Field f1 : fields) {
								String name = f1.getType().getName();
								if ("com.unity3d.player.UnityPlayer".equals(name)) {
									f1.setAccessible(true);
									unityplayer_object = f1.get(activity);
									unityLogi(TAG, "has found the unityplayer object: " + unityplayer_object);
									break;
								}
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// The break above leaves only the field loop, so the walk still climbs to
					// Object, and a UnityPlayer field found in a superclass replaces one found
					// lower.
					activityCls = activityCls.getSuperclass();
				}

				if (unityplayer_object != null) {
					unityLogi(TAG, "try to find the unityplayer UnitySendMessage method");
					// getDeclaredMethods covers only methods declared by the player's runtime
					// class itself; the first method named UnitySendMessage is kept, whatever its
					// parameters.
					Method methods[] = unityplayer_object.getClass().getDeclaredMethods();
					if (methods != null) {
						for (Method sm : methods) {
							if (sm.getName().equals("UnitySendMessage")) {
								sUnitySendMessageMethod = sm;
								sUnitySendMessageMethod.setAccessible(true);
								sUnityPlayerObject = unityplayer_object;
								unityLogi(TAG, "has found the unityplayer UnitySendMessage method:" + sUnitySendMessageMethod);
								break;
							}
						}
					}
				}
			}

			// The engine type is recorded only once a send-message method is available.
			if (sUnitySendMessageMethod != null) {
                setGameEngineType(11);
            }

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other queries, a missing activity is also reported to Unity as
	 * fail_access_privacy_information, though that message arrives only if the send method was
	 * found earlier.
	 */
	public static void notifyAccessPrivacyInfoStatus(String objectName, String functionName) {
		
		Log.i(TAG, "notifyAccessPrivacyInfoStatus() called.");
		
		tryToGetGameActivity();
		
		Activity activity = getActivity();
		if (activity != null) {
			
			if (TextUtils.isEmpty(sGameObjectName)) {
				sGameObjectName = objectName;
				sGameFunctionName = functionName;
			}
			
			// Accepted and refused answers go back as accepte_access_privacy_information and
			// define_access_privacy_information.
			UPAdsSdk.notifyAccessPrivacyInfoStatus(activity.getApplicationContext(), new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack(){
				@Override
				public void onAccessPrivacyInfoAccepted() {
					polyProxyCallback.invokeUnitySendMessage(Function_Access_Privacy_Info_Accepted, "User consent", "");
				}

				@Override
				public void onAccessPrivacyInfoDefined() {
					polyProxyCallback.invokeUnitySendMessage(Function_Access_Privacy_Info_Defined, "User refusal to authorize", "" );
				}
			});
			
		} else {
			Log.i(TAG, "Fail to Call notifyAccessPrivacyInfoStatus, because of the activity object is not got.");
			polyProxyCallback.invokeUnitySendMessage(Function_Access_Privacy_Info_Failed, "The activity object is not got", "");
		}
	}
	
	/**
	 * Skips all lookups once an activity is held. Otherwise it tries the Unity reflection first
	 * and falls back to the framework's non-paused activity; setActivity ignores a null result, so
	 * a failed lookup stores nothing.
	 */
	private static void tryToGetGameActivity() {
		
		Activity activity = getActivity();
		
		if (activity == null) {
			
			// 1. 通过 ivoke 的方案获得的 activity的对象.
			ivokeUnityActivity();
			
			activity = getActivity();
			// 2. 当上一步未找到 activity时, 添加新机制 获取.
			if (activity == null) {
				activity = getCurrentActivity();
				setActivity(activity);
			}
		}
	}

	/**
	 * Hides BaseProxy.unityLogi with the same behaviour, and calls made inside this class bind to
	 * this copy.
	 */
	public static void unityLogi(String tag, String log) {
		LogHelper.logInfo(tag + log);
	}

	/**
	 * Status 1 stores accepted, 2 stores defined, and any other value, including 0, stores
	 * unknown.
	 */
	public static void updateAccessPrivacyInfoStatus(int status) {
		
		tryToGetGameActivity();
		
		Activity activity = getActivity();
		if (activity != null) {
			if (status == 1) {
				UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(), UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
			} else if (status == 2) {
				UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(), UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
			} else {
				UPAdsSdk.updateAccessPrivacyInfoStatus(activity.getApplicationContext(), UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown);
			}
			
		} else {
			unityLogi(TAG, "Fail to Call updateAccessPrivacyInfoStatus, because of the activity object is not got.");
		}
	}
}
