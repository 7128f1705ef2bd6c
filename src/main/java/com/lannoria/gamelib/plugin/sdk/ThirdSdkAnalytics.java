/*
 * A single shared object forwards analytics, game-economy and activity lifecycle calls to every
 * third-party SDK named in the game's analytics setting. The constructor parses that setting once
 * into mAnalyticsList. Each forwarding method then builds a parameter-type array and an argument
 * array that match its own signature. It passes them, with the method's own name, to
 * ThirdSdkReflect.invoke once per listed SDK, in list order. Results are discarded except in the
 * public invoke passthrough, and onKillProcess forwards nothing.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannoria.gamelib.GameSDKJava;
import com.lannoria.gamelib.plugin.IActivity;
import com.lannoria.gamelib.utils.ThirdSdkReflect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves as the analytics, game-analytics, IUtAnalytics and activity-lifecycle
 * receiver, so a single registration fans every such call out to all configured SDKs.
 */
public class ThirdSdkAnalytics implements IAnalytics, IAnalyticsGame, IUtAnalytics, IActivity{

	/**
	 * SDK names in the order they appear in the setting, duplicates kept, so a name listed twice
	 * receives each call twice; only the constructor fills it.
	 */
	ArrayList<String> mAnalyticsList = new ArrayList<String>();
	
	private ThirdSdkAnalytics() {//这个是个初始化的地方，无论有多少个统计接口，都只会初始化一次
		super();
		// The base info is read here and nowhere else in this class, so it must be populated
		// before the first getInstance call; later changes to the setting are not picked up.
		String analytics = GameSDKJava.sGameBaseInfo.getAnalytics();
		if(!TextUtils.isEmpty(analytics)) {
			// Example: "A,,null,B" splits into ["A","","null","B"], and the check below keeps [A,
			// B]; entries are not trimmed, so " B" would be kept with its leading space.
			String []arr = analytics.split(",");
			for(int i=0; i<arr.length; i++) {
				// Empty pieces and the literal text "null" are skipped; an empty or null setting
				// leaves the list empty, and every forwarding method then does nothing.
				if(!TextUtils.isEmpty(arr[i]) && !arr[i].equals("null"))
					mAnalyticsList.add(arr[i]);
			}
		}
	}
	
	private static ThirdSdkAnalytics sInstance = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances with separate lists;
	 * later calls return the cached object.
	 */
	public static synchronized ThirdSdkAnalytics getInstance() {
		if(sInstance == null) {
			sInstance = new ThirdSdkAnalytics();
		}
		return sInstance;
	}
	
	@Override
	public void init(Context context, JSONObject config) {
		// The type and argument arrays are built once per call and shared by every SDK in the
		// loop.
		Class[] paramTypes = new Class[]{Context.class, JSONObject.class};
		Object[] args = new Object[]{context, config};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "init", paramTypes, args);
		}
	}
	
	/**
	 * Targets any SDK by name, whether or not it is in mAnalyticsList, and hands back whatever
	 * ThirdSdkReflect.invoke returns.
	 */
	public Object invoke(String sdkName, String methodName, Class<?>[] paramTypes, Object[] args) {
		return ThirdSdkReflect.invoke(sdkName, methodName, paramTypes, args);
	}

	@Override
	public void initApp(Application application) {
		// Takes the Application rather than a Context, so it can be forwarded from application
		// startup, before any Activity exists.
		Class[] paramTypes = new Class[]{Application.class};
		Object[] args = new Object[]{application};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "initApp", paramTypes, args);
		}
	}

	@Override
	public void onEvent(Context context, String id) {
		// The onEvent overloads all use the name "onEvent" and differ only in the type arrays,
		// which is how each one names its own parameter list.
		Class[] paramTypes = new Class[]{Context.class, String.class};
		Object[] args = new Object[]{context, id};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEvent", paramTypes, args);
		}
	}

	@Override
	public void onEvent(Context context, String id, String label) {
		Class[] paramTypes = new Class[]{Context.class, String.class, String.class};
		Object[] args = new Object[]{context, id, label};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEvent", paramTypes, args);
		}
	}
	
	// Sent to every configured SDK
	@Override
	public void onEvent(Context context, String id, String eventLabel, String accumulation) {
		final Class[] paramTypes = new Class[]{Context.class, String.class, String.class, String.class};
		final Object[] args = new Object[]{context,id,eventLabel,accumulation};
		// The id is passed on as the event id only.
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEvent", paramTypes, args);
		}
	}

	@Override
	public void onEvent(Context context, String id, HashMap<String, String> map) {
		// The type array names HashMap, matching this overload's declared parameter, whereas
		// onEventValue names Map for its map argument.
		Class[] paramTypes = new Class[]{Context.class, String.class, HashMap.class};
		Object[] args = new Object[]{context, id, map};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEvent", paramTypes, args);
		}
	}

	@Override
	public void onEvent(Context context, String id, String label, HashMap<String, String> map) {
		Class[] paramTypes = new Class[]{Context.class, String.class, String.class, HashMap.class};
		Object[] args = new Object[]{context, id, label, map};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEvent", paramTypes, args);
		}
	}

	@Override
	public void onEventValue(Context context, String id, Map<String, String> map, int value) {
		// int.class keeps the primitive in the described signature while the args array holds
		// value boxed as an Integer.
		Class[] paramTypes = new Class[]{Context.class, String.class, Map.class,int.class};
		Object[] args = new Object[]{context, id, map, value};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEventValue", paramTypes, args);
		}
	}
	
	@Override
	public void updateSessionProperties() {
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			// This event carries no data, so both the type array and the argument array are passed
			// as null.
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "updateSessionProperties", null, null);
		}
	}

	@Override
	public void onEventAnalytic(Context context, String eventId) {
		Class[] paramTypes = new Class[]{Context.class, String.class};
		Object[] args = new Object[]{context, eventId};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEventAnalytic", paramTypes, args);
		}
	}

	@Override
	public void onEventAnalytic(Context context, String eventId, String label) {
		Class[] paramTypes = new Class[]{Context.class, String.class, String.class};
		Object[] args = new Object[]{context, eventId, label};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onEventAnalytic", paramTypes, args);
		}
	}

	@Override
	public void onPageAnalytic(Context context, String pageName) {
		Class[] paramTypes = new Class[]{Context.class, String.class};
		Object[] args = new Object[]{context, pageName};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onPageAnalytic", paramTypes, args);
		}
	}
	@Override
	public void onPageAnalytic(Context context, String id,String gameId) {
		// Unlike the other methods, the args array is rebuilt inside the loop for each SDK; its
		// contents are the same on every pass.
		final Class[] paramTypes = new Class[]{Context.class, String.class,String.class};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			final Object[] args = new Object[]{context, id,gameId};
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onPageAnalytic", paramTypes, args);
		}
	}
	@Override
	public void onPageDisAnalytic(Context context) {
		Class[] paramTypes = new Class[]{Context.class};
		Object[] args = new Object[]{context};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onPageDisAnalytic", paramTypes, args);
		}
	}

	@Override
	public void reportError(Context context, String error) {
		Class[] paramTypes = new Class[]{Context.class, String.class};
		Object[] args = new Object[]{context, error};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "reportError", paramTypes, args);
		}
	}


	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Class[] paramTypes = new Class[]{Activity.class, int.class, int.class, Intent.class};
		// requestCode and resultCode are boxed into the Object array, while the type array keeps
		// int.class for both.
		Object[] args = new Object[]{activity, requestCode, resultCode, data};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onActivityResult", paramTypes, args);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		Class[] paramTypes = new Class[]{Activity.class};
		Object[] args = new Object[]{activity};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onDestroy", paramTypes, args);
		}
	}

	/**
	 * No SDK is called here, so listed SDKs get no notice of this event.
	 */
	@Override
	public void onKillProcess(Activity activity) {

	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Class[] paramTypes = new Class[]{Activity.class, Intent.class};
		Object[] args = new Object[]{activity, intent};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onNewIntent", paramTypes, args);
		}
	}

	@Override
	public void onPause(Activity activity) {
		Class[] paramTypes = new Class[]{Activity.class};
		Object[] args = new Object[]{activity};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onPause", paramTypes, args);
		}
	
	}

	@Override
	public void onRestart(Activity activity) {
		Class[] paramTypes = new Class[]{Activity.class};
		Object[] args = new Object[]{activity};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onRestart", paramTypes, args);
		}
	
	}

	@Override
	public void onResume(Activity activity) {
		Class[] paramTypes = new Class[]{Activity.class};
		Object[] args = new Object[]{activity};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onResume", paramTypes, args);
		}
	
	}

	@Override
	public void onStart(Activity activity) {
		Class[] paramTypes = new Class[]{Activity.class};
		Object[] args = new Object[]{activity};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onStart", paramTypes, args);
		}
	
	}

	@Override
	public void onStop(Activity activity) {
		Class[] paramTypes = new Class[]{Activity.class};
		Object[] args = new Object[]{activity};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onStop", paramTypes, args);
		}
	
	}

	@Override
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		Class[] paramTypes = new Class[]{Activity.class, boolean.class};
		// hasFocus travels boxed as a Boolean, with boolean.class in the type array.
		Object[] args = new Object[]{activity, hasFocus};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onWindowFocusChanged", paramTypes, args);
		}
	}

	@Override
	public void onCustomAnalytic(Context context, String id, String data){
		Class[] paramTypes = new Class[]{Context.class, String.class, String.class};
		Object[] args = new Object[]{context, id, data};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "onCustomAnalytic", paramTypes, args);
		}
	}

	@Override
	public void startLevel(String name) {
		Class[] paramTypes = new Class[]{String.class};
		Object[] args = new Object[]{name};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "startLevel", paramTypes, args);
		}
	}

	@Override
	public void finishLevel(String name) {
		Class[] paramTypes = new Class[]{String.class};
		Object[] args = new Object[]{name};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "finishLevel", paramTypes, args);
		}
	}

	@Override
	public void failLevel(String name) {
		Class[] paramTypes = new Class[]{String.class};
		Object[] args = new Object[]{name};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "failLevel", paramTypes, args);
		}
	}

	
	@Override
	public void pay(double cash, double coin, int sex) {
		// The two pay overloads share a name and are told apart only by their type arrays: three
		// parameters here, five in the next.
		Class[] paramTypes = new Class[]{double.class, double.class, int.class};
		Object[] args = new Object[]{cash, coin, sex};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "pay", paramTypes, args);
		}
	}

	@Override
	public void pay(double cash, String item, int amount, double price, int sex) {
		Class[] paramTypes = new Class[]{double.class, String.class, int.class, double.class, int.class};
		Object[] args = new Object[]{cash, item, amount, price, sex};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "pay", paramTypes, args);
		}
	}

	@Override
	public void bonus(double coin, int event) {
		// The two bonus overloads are likewise told apart only by their type arrays.
		Class[] paramTypes = new Class[]{double.class, int.class};
		Object[] args = new Object[]{coin, event};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "bonus", paramTypes, args);
		}
	}

	@Override
	public void bonus(String item, int amount, double price, int sex) {
		Class[] paramTypes = new Class[]{String.class, int.class, double.class, int.class};
		Object[] args = new Object[]{item, amount, price, sex};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "bonus", paramTypes, args);
		}
	}

	@Override
	public void buy(String item, int amount, double price) {
		// buy and use send the same item, amount and price triple and differ only in the method
		// name forwarded.
		Class[] paramTypes = new Class[]{String.class, int.class, double.class};
		Object[] args = new Object[]{item, amount, price};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "buy", paramTypes, args);
		}
	}

	@Override
	public void use(String item, int amount, double price) {
		Class[] paramTypes = new Class[]{String.class, int.class, double.class};
		Object[] args = new Object[]{item, amount, price};
		for (int i=0; i<mAnalyticsList.size(); ++i) {
			ThirdSdkReflect.invoke(mAnalyticsList.get(i), "use", paramTypes, args);
		}
	
	}

}
