/*
 * Connects one ad slot's session to the host app through the PlayableAdCallback overrides, and
 * keeps the loaded ad as a scene object. The session posts its results to a main-looper
 * LoaderHandler. Message 1 goes to showModel, which replaces the current scene and reports
 * "loaded"; message 2 reports a failed load. Both reports fire only while loadPending is set, and
 * each clears it. onLoadResult either reuses a ready scene or asks the session to load, and
 * onAdShown moves the shown scene aside and starts preloading the next one. stop releases the
 * handler, the session and both scenes, then unregisters the loader's tag.
 */
package com.beldedor.playablead.business.request;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.business.PlayableAdCallback;
import com.beldedor.playablead.business.report.Logger;
import com.beldedor.playablead.scene.core.PlayableScene;
import com.beldedor.playablead.scene.core.PlayableSceneImpl;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.beldedor.playablead.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PlayableAdLoader extends PlayableAdCallback {
	private String tag;
	private boolean loadPending;
	private String userId;
	private LoaderHandler loaderHandler;
	private PlayableAdSession session;
	private PlayableScene previousScene;
	private PlayableScene currentScene;
	private PlayableAdModel adModel;
	private HashMap<String,Object> sceneParams;
	
	
	public PlayableAdLoader(String affkey, String userId, int adType) {
		// The instance's toString is the key for registering this loader with AdManager here and
		// for unregistering it in stop.
		tag = toString();
		this.userId = userId;
		loaderHandler = new LoaderHandler(this);
		this.session = new PlayableAdSession(loaderHandler, userId, adType, affkey);
		AdManager.getInstance().addLoader(tag);
	}
	
	/**
	 * Codes 1 and 2 both count as success; any other value counts as failure.
	 */
	private boolean isSuccessCode(int code){
		return code == 2 || code == 1;
	}
	
	private void showModel(PlayableAdModel m){
		adModel = m;
		if (currentScene != null) {
			currentScene.destroy();
		}
		currentScene = new PlayableSceneImpl();
		currentScene.setModel(m);
		notifyLoadSuccess();
	}
	
	private void notifyLoadSuccess() {
		// A load event is sent at most once per pending request. The flag is cleared here, so a
		// later result is silent until onLoadResult sets pending again.
		if (loadPending) {
			Logger.log("Call executeLoadSuccess()...", true);
			loadPending = false;
			Bundle bundle = new Bundle();
			bundle.putString("eventAction", "com.beldedor.playablead.loaded");
			AdManager.getInstance().sendEvent(
					ContextHolder.getAppContext(),
					userId,
					bundle);
		}
	}
	
	private void notifyLoadFailed(){
		if (loadPending) {
			Logger.log("Call executeLoadFailed()...", true);
			loadPending = false;
			Bundle bundle = new Bundle();
			bundle.putString("eventAction", "com.beldedor.playablead.loadFailed");
			AdManager.getInstance().sendEvent(
					ContextHolder.getAppContext(),
					userId,
					bundle);
		}
	}
	
	private boolean isSceneReady(){
		// Scenes count as ready only on API level 16 (Jelly Bean) or later. Below that, isReady is
		// always false and getParams always returns null.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && currentScene != null && currentScene.isReady());
	}
	
	private Map<String,Object> getSceneParams(){
		if (!isSceneReady()) {
			return null;
		}
		// The map is re-parsed from the model's extraJson on every call; the field only keeps the
		// latest result.
		sceneParams = DeviceInfo.parseJsonToMap(adModel.extraJson);
		return sceneParams;
	}
	
	private boolean isSameUser(String id){
		return TextUtils.equals(id, userId);
	}
	
	/**
	 * Scenes rotate only after a successful show for this user while the current scene is ready.
	 * The scene just shown is kept as previousScene until the next show or stop destroys it.
	 */
	@Override
	public void onAdShown(String id, int code) {
		if (isSceneReady() && TextUtils.equals(id, userId) && isSuccessCode(code)) {
			//清理上一个场景
			if (previousScene != null) {
				previousScene.destroy();
			}
			previousScene = currentScene;
			previousScene.markShown();
			currentScene = null;
			session.preloadNext();
		}
	}
	
	@Override
	public void onLoadResult(String id, int code, boolean pending) {
		if (!isSameUser(id)) {
			return;
		}
		// The pending flag is stored before any branch. The reports sent now, or later through the
		// handler, read it to decide whether a report is still owed.
		loadPending = pending;
		if (!isSuccessCode(code)){
			notifyLoadFailed();
			return;
		}
		// With no ready scene, or an expired one, the session is asked to load. The outcome
		// arrives later as handler message 1 or 2 and is reported through the same pending flag.
		if (!isSceneReady() || isResourceExpired(id)) {
			if (session != null) {
				session.load();
			}
			return;
		}
		notifyLoadSuccess();
	}

	@Override
	public void applyCpApId(String id, String cpApId) {
		if (isSameUser(id)) {
			session.setCpApId(cpApId);
		}
	}

	@Override
	public boolean isReady(String id) {
		return isSameUser(id) && isSceneReady();
	}

	@Override
	public boolean isResourceExpired(String id) {
		return session.isExpired(id);
	}

	@Override
	public Map<String, Object> getParams(String id) {
		if (!isSameUser(id)) {
			return null;
		}
		return getSceneParams();
	}

	@Override
	public void stop() {
		// The handler reference is cleared first, so messages the session posts while shutting
		// down no longer reach this loader.
		loaderHandler.release();
		session.stop();
		if (currentScene != null) {
			currentScene.destroy();
			currentScene = null;
		}
		if (previousScene != null) {
			previousScene.destroy();
			previousScene = null;
		}
		AdManager.getInstance().removeLoader(tag);
	}

	private static final class LoaderHandler extends Handler{
		/**
		 * The loader is held weakly so a queued message does not keep a stopped loader alive;
		 * after release, every message is ignored.
		 */
		private WeakReference<PlayableAdLoader> adRef;
		LoaderHandler(PlayableAdLoader ad){
			super(Looper.getMainLooper());
			if (adRef != null && adRef.get() != null) {
				adRef.clear();
			}
			adRef = new WeakReference<PlayableAdLoader>(ad);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adRef != null) {
				PlayableAdLoader ad = adRef.get();
				switch (msg.what) {
				case 1:
						if (ad != null) {
							ad.showModel((PlayableAdModel)msg.obj);
						}
						break;
				case 2:
					if (ad != null) {
						ad.notifyLoadFailed();
					}
					break;
				}
			}
		}
		
		public void release(){
			adRef.clear();
		}
		
	}
	
}
