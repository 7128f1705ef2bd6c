/*
 * Static entry points a game engine calls into: they bind the ad SDK and its banner, interstitial,
 * reward-video and activity helpers to one game activity, then forward show, hide, readiness and
 * report calls to those singleton helpers. The activity is held only through a weak reference in
 * sActivity, so every method that needs it reads it through getActivity and must cope with null.
 * bindSDKWithPolyProxyCallback is where each helper receives the activity and the callback that
 * carries results back to the game.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.up.ads.UPAdsSdk;
import com.up.ads.UPInterstitialAd;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.tool.LogHelper;
import com.up.channel.UpAnalysis;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseProxy {

	/**
	 * Prepended directly to each message logged through unityLogi, with no separator added.
	 */
	public static final String TAG = "PolyProxy ===>";

	/**
	 * These five strings are sent as the "function" value of messages to the game, so it can tell
	 * privacy and region results apart.
	 */
	public static final String Function_Access_Privacy_Info_Accepted = "accepte_access_privacy_information";

	public static final String Function_Access_Privacy_Info_Defined = "define_access_privacy_information";
	
	public static final String Function_Access_Privacy_Info_Failed = "fail_access_privacy_information";
	
	public static final String Function_User_Is_European_User = "user_is_european_union";
	
	public static final String Function_User_IsNot_European_User = "user_not_is_european_union";

	/**
	 * Weak so the proxy does not keep a destroyed activity alive; it is replaced only through
	 * setActivity.
	 */
	public static WeakReference<Activity> sActivity;

	/**
	 * Stays -1 until bindSDKWithPolyProxyCallback copies the activity's Configuration.orientation
	 * into it.
	 */
	public static int sActivityOrentation = -1;

	private static UPInterstitialAd beldedorInterstitialAd;

	/**
	 * Does nothing when activity is null. Zone 0 selects the foreign region, 1 the domestic one,
	 * and any other value, such as the 2 passed by PolyProxy.iniSDK, keeps the automatic zone. The
	 * SDK is initialised before the helpers get the activity and callback, and the banner focus
	 * flag is reset to true so a fresh bind starts as focused.
	 */
	public static void bindSDKWithPolyProxyCallback(Activity activity, int zone, PolyProxyCallback polyProxyCallback) {
		if (activity != null) {
			setActivity(activity);
			
			UPAdsSdk.UPAdsGlobalZone srcALobalZone = UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto;

			switch (zone) {

				case 0:
					srcALobalZone = UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign;
					break;

				case 1:
					srcALobalZone = UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneDomestic;
					break;
			}
			
			UPAdsSdk.init(activity, srcALobalZone);

			// 初始化 banener
			UPAdSDKUnityBannerImpl.getInstance().setGameActivity(activity);
			UPAdSDKUnityBannerImpl.getInstance().setPolyProxyCallback(polyProxyCallback);

			// 初始化 插屏
			UPAdSDKUnityInterstitialImpl.getInstance().setGameActivity(activity);
			UPAdSDKUnityInterstitialImpl.getInstance().setPolyProxyCallback(polyProxyCallback);

			// 初始化 激励
			UPAdSDKUnityVideoImpl.getInstance().setGameActivity(activity);
			UPAdSDKUnityVideoImpl.getInstance().setPolyProxyCallback(polyProxyCallback);

			UPAdSDKUnityActivityImpl.getInstance().setGameActivity(activity);
			UPAdSDKUnityActivityImpl.getInstance().setPolyProxyCallback(polyProxyCallback);
			UPAdSDKUnityActivityImpl.getInstance().initialize();

			setApplicationDefaultFoucus(true);

			// Records the orientation at bind time only; this class does not refresh it on later
			// configuration changes.
			sActivityOrentation = activity.getResources().getConfiguration().orientation;

			Log.i(TAG, "iniSDK, GameActivity orientation:" + sActivityOrentation);

			unityLogi(TAG, "iniSDK, GameActivity :" + activity.getClass().getSimpleName());
			unityLogi(TAG, "iniSDK,  PackageName :" + activity.getPackageName());
		}
	}

	/**
	 * Kills this app's own process at once without finishing activities, so no lifecycle callbacks
	 * run.
	 */
	public static void exitAndroidApp() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/**
	 * Serialises the SDK's JSON for configKey, falling back to the empty object "{}" when the SDK
	 * returns null, so callers never receive null.
	 */
	public static String getAbtConfig(String configKey) {
		JSONObject dstJSON = UPAdsSdk.getAbtConfig(configKey);
		String configString = "{}";
		if (dstJSON != null) {
			configString = dstJSON.toString();
		}

		return configString;
	}

	/**
	 * Null both before any activity is stored and after the stored one has been garbage collected.
	 */
	public static Activity getActivity() {
		return sActivity != null ? sActivity.get() : null;
	}

	// Returns the activity of the first record in ActivityThread that is not paused.
	public static Activity getCurrentActivity() {
		// Reads ActivityThread's private mActivities map by reflection, together with each
		// record's private paused and activity fields. Any lookup failure is printed and ends in
		// null. Records are visited in the map's own order, and null is also returned when every
		// record is paused.
		Class<?> activityThreadClass = null;
		try {
			activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
			for (Object activityRecord : activities.values()) {
				Class<?> activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField.get(activityRecord);
					return activity;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
    /**
     * Stays 0 until setGameEngineType changes it; PolyProxy sets it once it has located Unity's
     * send-message method.
     */
    private static int sGameEngineType = 0;

    public static int getGameEngineType() {
        return sGameEngineType;
    }

    /**
     * Position 1 is the code the bottom-banner methods use; the top-banner methods use 0.
     */
    public static void hideBottomBanner() {
		UPAdSDKUnityBannerImpl.getInstance().hideBanner(1);
	}
	
	public static void hideTopBanner() {
		UPAdSDKUnityBannerImpl.getInstance().hideBanner(0);
	}
	
	/**
	 * versions_json is expected to look like {"array":["a","b"]}, which gives versions ["a","b"].
	 * A null or empty string, a missing or empty array, or any parse error leaves versions null
	 * before all values are passed on to the SDK.
	 */
	public static void initAbtConfigJson(
			String key_sign,
			boolean enable,
			int min_interval, 
			String round, 
			String config_key,
			int ok_version,
			String versions_json) {
		
		String[] versions = null;
		if (versions_json != null && versions_json.length() > 0) {
			try {
				JSONObject json = new JSONObject(versions_json);
				JSONArray array = json.optJSONArray("array");
				if (array != null) {
					int len = array.length();
					if (len > 0) {
						versions = new String[len];
						for (int i=0; i<len; i++) {
							versions[i] = array.getString(i);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// Discards a partly filled array so the SDK never receives null gaps.
				versions = null;
			}
		}
		UPAdsSdk.initAbtConfigJson(key_sign, enable, min_interval, round, config_key, ok_version, versions);
	}

	// 准备插屏. 用于 外部调用查询插屏是否准备好.
	public static boolean isInterstitialReady(String banner_key) {
		return UPAdSDKUnityInterstitialImpl.getInstance().isInterstitialReady(banner_key);
	}

	public static boolean isReportOnlineEnable() {
		return ReportDispatcher.isEnabled();
	}

	// 准备激励.
	public static boolean isRewardReady() {
		return UPAdSDKUnityVideoImpl.getInstance().isRewardReady();
	}

	// 手动来 拉去广告数据.
	public static void loadAnroidAdsByManual() {
		OnlineConfig.getInstance().loadAdsByManual();
	}

	// 游戏前后台切换回调
	public static void onApplicationFocus(boolean is_focus) {
		UPAdSDKUnityBannerImpl.getInstance().onApplicationFocus(is_focus);
		// Only regaining focus tells the online config that the app resumed; losing focus just
		// updates the banner.
		if (is_focus) {
			OnlineConfig.getInstance().onAppResumed();
		}
	}
	
	public static void onBackPressed() {
		UPAdSDKUnityActivityImpl.getInstance().onBackPressed();
	}
	
	/**
	 * Runs only while an activity is held, which is all isUnityGame checks, and logs the analytics
	 * user id between two separator lines.
	 */
	public static void printToken() {
		if (PolyProxy.isUnityGame()) {
			unityLogi(TAG, "-------------------------------------------------------------");
			
			String token = "null";
			Activity activity = getActivity();
			if (activity != null) {
				token = UpAnalysis.getUserId(getActivity());
			}
			unityLogi(TAG, "printToken: " + token);
			unityLogi(TAG, "-------------------------------------------------------------");
		}
	}
	
	public static void removeBanner(String appid) {
		UPAdSDKUnityBannerImpl.getInstance().removeBanner(appid);
	}
	
	// 报告 插屏相关事件.
	public static void reportILClick(String pagegroupId, String pageId) {
		UPAdSDKUnityInterstitialImpl.getInstance().reportILClick(pagegroupId, pageId);
	}
	
	public static void reportILClose(String pagegroupId, String pageId) {
		UPAdSDKUnityInterstitialImpl.getInstance().reportILClose(pagegroupId, pageId);
	}
	
	public static void reportILShowDid(String pagegroupId, String pageId) {
		UPAdSDKUnityInterstitialImpl.getInstance().reportILShowDid(pagegroupId, pageId);
	}
	
	/**
	 * Forwards the text to the event reporter only while online reporting is enabled; otherwise
	 * the call is dropped.
	 */
	public static void reportIvokePluginMethodReceive(String text) {
		if (ReportDispatcher.isEnabled()) {
			EventReporter.reportPluginMethodReceive(text);
		}
	}
	
	public static void reportIvokePluginMethodSend(String text) {
		if (ReportDispatcher.isEnabled()) {
			EventReporter.reportPluginMethodSend(text);
		}
	}
	
	/**
	 * Unlike the interstitial report methods above, the reward-video report methods are gated here
	 * on reporting being enabled.
	 */
	public static void reportRDRewardCancel(String pagegroupId) {
		if (ReportDispatcher.isEnabled()) {
			UPAdSDKUnityVideoImpl.getInstance().reportRDRewardCancel(pagegroupId);
		}
	}
	
	public static void reportRDRewardClick(String pagegroupId) {
		if (ReportDispatcher.isEnabled()) {
			UPAdSDKUnityVideoImpl.getInstance().reportRDRewardClick(pagegroupId);
		}
	}
	
	public static void reportRDRewardClose(String pagegroupId) {
		if (ReportDispatcher.isEnabled()) {
			UPAdSDKUnityVideoImpl.getInstance().reportRDRewardClose(pagegroupId);
		}
	}
	
	public static void reportRDRewardGiven(String pagegroupId) {
		if (ReportDispatcher.isEnabled()) {
			UPAdSDKUnityVideoImpl.getInstance().reportRDRewardGiven(pagegroupId);
		}
	}
	
	public static void reportRDShowDid(String pagegroupId) {
		if (ReportDispatcher.isEnabled()) {
			UPAdSDKUnityVideoImpl.getInstance().reportRDShowDid(pagegroupId);
		}
	}
	
	/**
	 * Null is ignored. A different live activity is cleared and replaced, the same activity keeps
	 * its reference, and a collected one is replaced. Example: holding A and then passing B clears
	 * A and stores B, while passing A again leaves the reference as it was.
	 */
	public static void setActivity(Activity activity) {
		if (activity != null) {
			if (sActivity != null) {
				if (sActivity.get() != null && sActivity.get() != activity) {
					sActivity.clear();
				}
				
				if (sActivity.get() == null) {
					sActivity = new WeakReference<Activity>(activity);
				}
			} else {
				sActivity = new WeakReference<Activity>(activity);
			}
		}
	}

	/**
	 * Writes the banner helper's isAppFocus field directly rather than going through
	 * onApplicationFocus.
	 */
	public static void setApplicationDefaultFoucus(boolean is_defalt_focus) {
		UPAdSDKUnityBannerImpl.getInstance().isAppFocus = is_defalt_focus;
	}

	public static void setCustomerId(String customer_id) {
		UPAdsSdk.setCustomerId(customer_id);
	}
	
	public static void setGameEngineType(int engineType) {
        sGameEngineType = engineType;
    }
	
	public static void setInterstitialCallbackAt(String position) {
		UPAdSDKUnityInterstitialImpl.getInstance().setInterstitialCallbackAt(position);
	}
	
	public static void setManifestPackageName(String packageName) {
		UPAdsSdk.setManifestPackageName(packageName);
	}
	
	public static void setRewardVideoLoadCallback() {
		UPAdSDKUnityVideoImpl.getInstance().setRewardVideoLoadCallback();
	}
	
	public static void setTopBannerTopPadding(int padding) {
		UPAdSDKUnityBannerImpl.getInstance().setTopBannerTopPadding(padding);
	}
	
	// 展示低部 banner 广告.
	public static void showBottomBanner(String appid) {
		UPAdSDKUnityBannerImpl.getInstance().showBanner(appid, 1);
	}

	// 展示插屏广告.
	public static void showInterstitial(String banner_key) {
		UPAdSDKUnityInterstitialImpl.getInstance().showInterstitial(banner_key);
	}
	
	/**
	 * On the first call, creates one interstitial with the fixed id "aaaa" and keeps it in
	 * beldedorInterstitialAd, then opens the SDK's debug screen. Nothing happens without an
	 * activity.
	 */
	public static void showInterstitialDebugActivity() {
		Activity activity = getActivity();
		if (activity != null) {
			if (beldedorInterstitialAd == null) {
				beldedorInterstitialAd = new UPInterstitialAd(activity, "aaaa");
			}
			
			UPInterstitialAd.showInterstitialDebugActivity(activity);
		}
	}

	// 展示激励广告.
	public static void showRewardVideo(String banner_key) {
		UPAdSDKUnityVideoImpl.getInstance().showRewardVideo(banner_key);
	}

	// 展示顶部 banner 广告.
	public static void showTopBanner(String appid) {
		UPAdSDKUnityBannerImpl.getInstance().showBanner(appid, 0);
	}
	
	/**
	 * Calls UPRewardVideoAd.getInstance and ignores the returned instance before opening the debug
	 * screen.
	 */
	public static void showVideoDebugActivity() {
		Activity activity = getActivity();
		if (activity == null) {
			unityLogi(TAG, "fail to showVideoDebugActivity, sGameActivity is null.");
			return;
		}
		
		unityLogi(TAG, "try to showVideoDebugActivity()");
		UPRewardVideoAd.getInstance(activity);
		UPRewardVideoAd.showVideoDebugActivity(activity);
	}
	
	/**
	 * Logs through the SDK's LogHelper rather than android.util.Log, unlike the Log.i calls
	 * elsewhere, so whether this output appears depends on LogHelper.
	 */
	public static void unityLogi(String tag, String log) {
		LogHelper.logInfo(tag + log);
	}
}
