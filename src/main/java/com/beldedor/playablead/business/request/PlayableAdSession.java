/*
 * Runs the request, cache, download and expiry cycle for one ad slot on its own HandlerThread. The
 * package-level entry points (load, preloadNext, stop) and the network listeners only post
 * numbered messages to SessionHandler. The steps those messages trigger then run in order on the
 * worker looper: 48 tries the cached config, 57 requests a fresh one, 50 decodes a response, 49
 * downloads the first ad's resource, 55 checks expiry and 56 retries. Results return to the
 * caller's handler as message 1 with the ready model, or message 2 on failure. The loading flag
 * blocks overlapping loads, and failed makes the next load skip the cache.
 */
package com.beldedor.playablead.business.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.ConfigParser;
import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.business.RequestParams;
import com.beldedor.playablead.business.StoragePaths;
import com.beldedor.playablead.business.report.AdAnalytics;
import com.beldedor.playablead.business.report.Logger;
import com.beldedor.playablead.request.Listeners;
import com.beldedor.playablead.request.PlayableRequest;
import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.beldedor.playablead.util.DeviceInfo;
import com.beldedor.playablead.util.FileUtils2;
import com.sm.up.decode.UpDecode;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.UpAnalysis;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlayableAdSession {

    private int adType;
    private MetaDataModel metaData;
    private PlayableRequest requester;
    /**
     * Set when a load starts. It is cleared by prepareScene, notifyFailure, preloadNext and
     * retryLoad; while it is set, loadFromCache refuses to start.
     */
    private boolean loading;
    /**
     * Set by notifyFailure and cleared by onResponse. While it is set, loadFromCache bypasses the
     * cached config and requests a new one.
     */
    private boolean failed;
    private Handler callbackHandler;
    private String userId;
    private FailureListener failureListener;
    private ResponseListener responseListener;
    private HandlerThread workerThread;
    private SessionHandler workerHandler;
    /**
     * Per-resource use counts for this session. downloadResource raises a count; failure, expiry
     * and preloadNext lower it. The counts are merged into AdManager when the session is released.
     */
    private HashMap<String, Integer> loadCounts;
    private String cpApId;
    private String affkey;
    /**
     * Set by requestAd and cleared by notifyShow, so the fill is tracked at most once per network
     * request.
     */
    private boolean needsShow;
    /**
     * Taken from the first ad's extraJson when its package is already installed. It is sent once
     * as __installed_aid with the next request, then emptied.
     */
    private String offerId;
    
    /**
     * A finished download first hands the resource to prepareScene, then tracks the fill if it is
     * still owed. A failed download goes through the common failure path.
     */
    SessionCallback resultCallback = new SessionCallback(){
		@Override
		public void onDownloaded(ResQuest r) {
			onResourceDownloaded(r);
			if(needsShow){
				notifyShow();
			}
		}

		@Override
		public void onDownloadFailed() {
			notifyFailure();
		}
    };
    
    
    PlayableAdSession(Handler callbackHandler, String userId, int adType,
            String affkey) {
		this.affkey = affkey;
		this.userId = userId;
		this.adType = adType;
		this.callbackHandler = callbackHandler;
		// Each session owns one worker thread, which ends only when releaseAll quits it after
		// stop.
		workerThread = new HandlerThread("PlayableAdTransactionsThread");
		workerThread.start();
		workerHandler = new SessionHandler(workerThread.getLooper(), this);
		responseListener = new ResponseListener(this);
		failureListener = new FailureListener(this);
		loadCounts = new HashMap<String, Integer>();
	}

	private int elapsedSeconds(long start) {
        // Example: a start time 90,500 ms in the past gives 90, because the integer division drops
        // the remainder.
        return (int) ((System.currentTimeMillis() - start) / 1000l);
    }

    /**
     * Runs for message 50. A null result from UpDecode means the response could not be decoded.
     * Only the first ad of the parsed config is acted on. An empty name counts as no ad. An
     * installed package deletes the cached config and fails the load. Otherwise the config is
     * saved as <affkey>.json and message 49 starts the download.
     */
    private synchronized void onResponse(Object response) throws Exception {
        failed = false;
        // Dropping the requester makes requestAd build a new one for the next request.
        requester = null;
        String data = response.toString();
        data = UpDecode.decodeTextForString(data, null);
        if (data != null) {
			parseMetaData(data);
			if (metaData != null) {
				Context c = ContextHolder.getAppContext();
				if (c != null) {
					// 安装广告配置中没有广告，不弹相应的广告
					if (metaData.ads.size() > 0) {
						// 有广告时操作
						Logger.log("广告位" + affkey + "：广告配置请求成功....", true);
						PlayableAdModel config = metaData.ads.get(0);
						if (TextUtils.isEmpty(config.name)) {
							// 当无广告时
							Logger.log("广告位" + affkey + "：暂无广告!", true);
							notifyFailure();
							return;
						}
						boolean isInstalled = DeviceInfo
								.isPackageInstalled(config.packageName, c);
						if (isInstalled) {// 已经安装了广告对应的应用

							if (needsShow) {
								notifyShow();
							}

							// offer_id is remembered only when extraJson parses and contains that
							// key; it is then sent with the next request.
							if (!TextUtils.isEmpty(config.extraJson)
									&& DeviceInfo.parseJsonToMap(config.extraJson) != null
									&& DeviceInfo.parseJsonToMap(config.extraJson)
											.containsKey("offer_id")) {
								offerId = DeviceInfo.parseJsonToMap(config.extraJson)
										.get("offer_id").toString();
							}

							Logger.log("广告位" + affkey + "：已安装该应用，不弹出相应广告!",
									true);
							// Removing the cached config keeps loadFromCache from reusing this ad.
							// The failure that follows sets failed, so the next load also goes to
							// the network.
							DeviceInfo
									.deleteFile(StoragePaths.getChargeConfigFile(c, affkey) + ".json");

							notifyFailure();

						} else {// 没有安装
							// 存储广告配置
							FileUtils2.writeStringToFile(
									ConfigParser.stampCreateTime(data),
									StoragePaths.getChargeConfigFile(c, affkey) + ".json");

							// 下载游戏资源
							Logger.log("广告位" + affkey + "：开始下载" + config.name
									+ "的资源...", true);
							// 初始化UpAnalysis
							UpAnalysis.init(c, metaData.appId + "",
									metaData.channelId + "");
							workerHandler.obtainMessage(
									49, metaData)
									.sendToTarget();

						}

					} else {
						Logger.log("广告位" + affkey + "：暂无广告!", true);
						notifyFailure();
					}
				}
            } else {
				notifyFailure();
            }
        } else {
            Logger.log("广告位" + affkey + "：广告配置解密失败：" + response, true);
            notifyFailure();
        }
    }

    private void onResourceDownloaded(ResQuest cache) {
        AdManager.getInstance().markDownloaded(cache.name);
        AdManager.getInstance().saveState(ContextHolder.getAppContext());
        prepareScene();
    }

    private void retryLoad() throws Exception {
        loading = false;
        load();
    }

	/**
	 * Runs for message 48. Outside a failed state, the cached <affkey>.json is tried first. It is
	 * reused only while the seconds since createTime are at most the first ad's validSeconds and
	 * that ad's package is not installed. A cache that fails to parse is deleted, and any other
	 * miss falls back to requestAd. Example: validSeconds 3600 and a file saved 4000 seconds ago
	 * give 4000 > 3600, so a new request is sent.
	 */
	private void loadFromCache() throws Exception {
		if (!loading) {
			loading = true;
			if (!failed) {
				Context c = ContextHolder.getAppContext();
				if (c != null) {
					String cfgPath = StoragePaths.getChargeConfigFile(c, affkey + ".json");
					String text = FileUtils2.readFileToString(cfgPath);
					if (!TextUtils.isEmpty(text)) {
						parseMetaData(text);
						if (metaData != null) {
							// 初始化UpAnalysis
							UpAnalysis.init(c, metaData.appId + "",
									metaData.channelId + "");
							// 判断缓存是否过期
							int elapsed = elapsedSeconds(metaData.createTime);
							PlayableAdModel config = metaData.ads.get(0);
							boolean isInstalled = DeviceInfo
									.isPackageInstalled(config.packageName, c);

							if (elapsed <= config.validSeconds && !isInstalled) {
								Logger.log("广告位" + affkey + "：使用缓存配置...",
										true);
								workerHandler.obtainMessage(
										49, metaData)
										.sendToTarget();
							} else {
								Logger.log("广告位" + affkey + "：配置已经失效...",
										true);
								// An installed package also deletes the cache and remembers
								// offer_id, as onResponse does for fresh configs.
								if (isInstalled) {
									DeviceInfo.deleteFile(cfgPath);

									if (!TextUtils.isEmpty(config.extraJson)
											&& DeviceInfo
													.parseJsonToMap(config.extraJson) != null
											&& DeviceInfo
													.parseJsonToMap(config.extraJson)
													.containsKey("offer_id")) {
										offerId = DeviceInfo
												.parseJsonToMap(config.extraJson)
												.get("offer_id").toString();
									}
								}
								requestAd();
							}
						} else {
							// 配置损坏，重新下载配置
							Logger.log("广告位" + affkey + "：缓存配置损坏，重新下载...",
									true);
							DeviceInfo.deleteFile(cfgPath);
							requestAd();
						}
					} else {
						// 无配置
						Logger.log("广告位" + affkey + "：无缓存配置...", true);
						requestAd();
					}
				}
			} else {
				requestAd();
			}
		} else {
			Logger.log("广告位" + affkey + "：正在加载广告,无法再次发起请求", true);
		}
	}

	private void incrementCount(String id) {
        // 加入使用资源表
        Integer count = loadCounts.get(id);
        // A missing entry starts at 1, so the first download of a resource records one use.
        Integer result = (count == null) ? 1 : (count + 1);
        loadCounts.put(id, result);
    }

    /**
     * Runs for message 57 and as the network fallback of loadFromCache. It marks a fill as owed,
     * picks the global or regional host by userId, and appends the package name and SDK version to
     * the video_ads path. The reply comes back through the listeners as message 50 or 51.
     */
    private void requestAd() throws Exception {
        Context c = ContextHolder.getAppContext();
        if (c == null) {
            return;
        }

        needsShow = true;

        AdAnalytics.trackRequest(c, affkey, adType, cpApId);
        Logger.log("广告位" + affkey + "：开始请求广告配置", true);

        loading = true;
        Uri uri = Uri
                .parse(AdManager.getInstance().hostFor(AdManager.getInstance().isGlobal(userId) ? "http://ads-global.example"
						: "http://ads-cn.example"));
        Uri.Builder builder = uri.buildUpon();
        builder.appendEncodedPath("video_ads");
        String path = builder.toString();
        path = path + "?__pkg=" + c.getPackageName();
        path = path + "&__sdk_ver=" + StoragePaths.VERSION;

        // One requester is reused until a response, an error or release clears it. If a request is
        // already running, this call returns without sending a second one, with loading still set.
        if (requester == null) {
            requester = new PlayableRequest(path);
        }
        if (requester.isRunning()) {
            return;
        }
		Map<String, String> params = RequestParams.build(c, affkey);

		// 根据offerId 是否需要添加屏蔽
		if (!TextUtils.isEmpty(offerId)) {
			params.put("__installed_aid", offerId);
			offerId = "";
		}
		String body = new UrlQuery().addParams(params).toString();
		// The form body built from RequestParams is encoded before sending, just as responses are
		// decoded in onResponse.
		body = UpDecode.encodeTextForString(body, null);
		requester.setBody(body);
        requester.setListener(responseListener);
        requester.setErrorListener(failureListener);
        requester.startRequest();
        AdManager.getInstance().onRequestStart();
    }

    /**
     * Each ad's final resource path is <charge resources>/<resourceId>. Its temporary path is the
     * directory <charge resources>/temp/<resourceId>, which downloadResource creates and downloads
     * into.
     */
    private void prepareResourcePaths() {
		List<PlayableAdModel> configs = metaData.ads;
		if (configs != null && configs.size() > 0) {
			// 游戏资源存放到charge目录下
			for (int i = 0; i < configs.size(); i++) {
				PlayableAdModel config = configs.get(i);
				Context c = ContextHolder.getAppContext();
				if (c != null) {
					config.resourcePath = StoragePaths.getChargeResourceFile(c, config.resourceId);
					config.tempPath = StoragePaths.getChargeResourceFile(c, "temp")
							+ File.separator + config.resourceId;
				}
			}
		}
	}

	private void notifyShow() {
		// needsShow is cleared before tracking, so the fill for the current request is reported at
		// most once, whichever path reaches here first.
		needsShow = false;
		Context c = ContextHolder.getAppContext();
		if (c != null && metaData != null && metaData.ads != null
				&& metaData.ads.size() > 0) {
			PlayableAdModel config = metaData.ads.get(0);
			if (config != null) {
				// 初始化UpAnalysis
				UpAnalysis.init(c, metaData.appId + "", metaData.channelId + "");
				AdAnalytics.trackFill(c, config, cpApId);
			}
		}
	}

	private void clearLoading() {
		loading = false;
	}

	/**
	 * Runs for message 49 with the first ad of metaData. The resource is retained and counted
	 * before any check, so the decrementCurrent in a later failure balances it. Otherwise the
	 * resource is downloaded or, when already present, the scene is built at once.
	 */
	private void downloadResource() throws Exception {
		if (ContextHolder.getAppContext() == null) {
			return;
		}
		PlayableAdModel config = metaData.ads.get(0);

		AdManager.getInstance().retainResource(config.resourceId);
		incrementCount(config.resourceId);

		File temp = new File(config.tempPath);
		File dest = new File(config.resourcePath);
		// Both target paths must resolve, canonically, inside the charge resources directory. A
		// resourceId that climbs out with .. segments therefore fails the load instead of writing
		// elsewhere.
		File resDir = new File(StoragePaths.getChargeResourceFile(ContextHolder.getAppContext(), ""));
		if (!isWithin(resDir, dest) || !isWithin(resDir, temp)) {
			notifyFailure();
			return;
		}
		// && binds tighter than ||. The resource is downloaded if it is not marked downloaded
		// while a temp copy exists, or if the final file is missing.
		if ((!AdManager.getInstance().isDownloaded(config.resourceId)) && temp.exists()
				|| (!dest.exists())) {

			if (!temp.exists()) {
				temp.mkdirs();
			}

			String fileName = config.name;

			// A name without a dot gets the .gip extension, and the resulting file must still
			// resolve inside the temp directory.
			if (!fileName.contains(".")) {
				fileName = fileName + ".gip";
			}

			if (!isWithin(temp, new File(temp, fileName))) {
				notifyFailure();
				return;
			}

			ResQuest r = new ResQuest();
			r.name = config.resourceId;
			r.savepath = temp + File.separator + fileName;
			// fileSize arrives as text. A non-numeric value throws, and the SessionHandler catch
			// turns that into notifyFailure.
			r.fileSize = Integer.parseInt(config.fileSize);
			r.url = config.downloadUrl;

			AdManager.getInstance().download(r, userId, resultCallback);
		} else {
			Logger.log("广告位" + affkey + "：" + config.name + "的资源已经下载",
					true);
			prepareScene();

			if (needsShow) {
				notifyShow();
			}

		}
	}

	/**
	 * The appended separator keeps a sibling directory from matching as a prefix. Example: dir
	 * /a/res gives the prefix /a/res/, which /a/res/x matches and /a/res2/x does not.
	 */
	private static boolean isWithin(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	/**
	 * Cancels any queued expiry check, stamps loadTime with the current time and schedules message
	 * 55 one second after validSeconds, then posts the model to the caller as message 1. Example:
	 * validSeconds 600 schedules the check 601,000 ms later, when the elapsed time already exceeds
	 * 600.
	 */
	private void prepareScene() {
        Context c = ContextHolder.getAppContext();
        if (c == null) {
			return;  
        }
		workerHandler.removeMessages(55);
        if (metaData == null
                || metaData.ads == null
                || metaData.ads.size() <= 0) {
            notifyFailure();
            return;
        }
		Logger.log("createSceneStuff() 广告位" + affkey + "：广告准备成功!", true);
		PlayableAdModel v = metaData.ads.get(0);
		v.loadTime = System.currentTimeMillis();
		workerHandler.sendEmptyMessageDelayed(55, (v.validSeconds + 1) * 1000L);
		callbackHandler.obtainMessage(1, v)
				.sendToTarget();
		clearLoading();
	}

    /**
     * Runs for message 53. Counts are merged into AdManager before they are cleared. Once the
     * worker thread quits, messages sent to this session are no longer handled.
     */
    private void releaseAll() throws Exception {
		AdManager.getInstance().mergeUsageCounts(loadCounts);
		workerHandler.release();
		if (responseListener != null) {
			responseListener.release();
			responseListener = null;
		}
		if (failureListener != null) {
			failureListener.release();
			failureListener = null;
		}
		loadCounts.clear();
		workerThread.quit();
		requester = null;
    }

    /**
     * metaData is replaced even when parsing yields null. Only a parsed config is bound to this
     * slot, sets debug logging from logMode 2 and gets its resource paths filled in.
     */
    private void parseMetaData(String data) {
		metaData = ConfigParser.parseMetaData(data);
		if (metaData != null) {
			metaData.bind(affkey, userId, adType, cpApId);
			Logger.setDebug(metaData.logMode == 2);
			prepareResourcePaths();
		}
	}

	/**
	 * Runs for message 55. Once more than validSeconds have passed since loadTime, the resource is
	 * released and uncounted, and message 56 starts a fresh load through retryLoad. Otherwise
	 * nothing happens and no new check is scheduled.
	 */
	private synchronized void checkExpiry() throws Exception {
		// 检查广告过期
		if (metaData == null || metaData.ads == null
				|| metaData.ads.size() == 0) {
			return;
		}
		PlayableAdModel config = metaData.ads.get(0);
		if (ContextHolder.getAppContext() == null) {
			return;
		}
		int elapsed = elapsedSeconds(config.loadTime);
		if (elapsed > config.validSeconds) {
			Logger.print("广告位" + affkey + "：" + config.name + "资源已失效 ");
			AdManager.getInstance().releaseResource(config.resourceId);
			decrementCount(config.resourceId);
			workerHandler.obtainMessage(56).sendToTarget();
		}
	}

    /**
     * Handles message 51. It tracks the error with a model that carries only the ad type, fails
     * the load, and drops the requester so the next request starts anew.
     */
    private void reportError(String msg) {
        PlayableAdModel output = new PlayableAdModel();
        output.adType = adType;
        Context ctx = ContextHolder.getAppContext();
        if (ctx != null) {
            AdAnalytics.trackError(ctx, output, msg, cpApId);
        }
        notifyFailure();
        requester = null;
    }

    private void decrementCurrent() {
        if (metaData != null && metaData.ads != null
                && metaData.ads.size() > 0) {
            PlayableAdModel config = metaData.ads.get(0);
            AdManager.getInstance().releaseResource(config.resourceId);
            decrementCount(config.resourceId);
        }
    }

    private void decrementCount(String id) {
        if (!TextUtils.isEmpty(id)) {
            Integer ref = loadCounts.get(id);
            // Ids with no entry are left out, not stored as -1.
            if (ref != null) {
                ref = ref - 1;
                loadCounts.put(id, ref);
			}
		}
	}

    /**
     * Common failure path, also taken when any step throws. It marks the session failed so the
     * next load skips the cache, releases the current resource, clears loading and posts message
     * 2.
     */
    private void notifyFailure() {
		failed = true;
        decrementCurrent();
        clearLoading();
		Logger.log("广告位" + affkey + "：广告准备失败!", true);
		callbackHandler.obtainMessage(2).sendToTarget();
	}

	/**
	 * Uses the same test as checkExpiry but only reads state. With no ad, a different user id or
	 * no app context, it answers false.
	 */
	public boolean isExpired(String id) {
		if (TextUtils.equals(id, this.userId)) {
			if (metaData == null || metaData.ads == null
					|| metaData.ads.size() == 0) {
				return false;
			}
			PlayableAdModel config = metaData.ads.get(0);
			if (ContextHolder.getAppContext() != null) {
				int elapsed = elapsedSeconds(config.loadTime);
				return (elapsed > config.validSeconds);

			}
		}
		return false;
	}

    /**
     * Called after a show. It uncounts the shown resource, cancels its expiry check and clears
     * loading, then message 57 requests a new config directly from the network, skipping the
     * cache.
     */
    void preloadNext() {
		if (metaData != null && metaData.ads != null && metaData.ads.size() > 0) {
			decrementCount(metaData.ads.get(0).resourceId);
		}
		workerHandler.removeMessages(55);
		Logger.print("广告位" + affkey + "：开始预加载下一个广告...");
		clearLoading();
		workerHandler.obtainMessage(57).sendToTarget();
	}

    void load() {
		// With an empty affkey nothing is posted, so the caller gets neither message 1 nor message
		// 2.
		if (!TextUtils.isEmpty(affkey)) {
			workerHandler.obtainMessage(48).sendToTarget();
		}
	}

    void setCpApId(String id) {
        cpApId = id;
        // Rebinding keeps an already parsed config in step with the new id.
        if (metaData != null) {
            metaData.bind(affkey, userId, adType, cpApId);
        }
    }

    void stop() {
        // Shutdown goes through the worker queue, so steps already queued run before releaseAll.
        workerHandler.obtainMessage(53).sendToTarget();
    }

    private static final class SessionHandler extends Handler {
        /**
         * The session is held weakly; after release, or once the session is collected, every
         * message is dropped.
         */
        private WeakReference<PlayableAdSession> sessionRef;

        SessionHandler(Looper l, PlayableAdSession session) {
            super(l);
            sessionRef = new WeakReference<PlayableAdSession>(session);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sessionRef != null) {
                PlayableAdSession session = sessionRef.get();
                if (session != null) {
                    try {
                        switch (msg.what) {
                            case 55:
                                session.checkExpiry();
                                break;
                            case 48:
                                session.loadFromCache();
                                break;
                            case 49:
                                session.downloadResource();
                                break;
                            case 53:
                                session.releaseAll();
                                break;
                            case 56:
                                session.retryLoad();
                                break;
                            case 57:
                                session.requestAd();
                                break;
                            case 50:
                                session.onResponse(msg.obj);
                                break;
                            case 51:
                                session.reportError(msg.obj.toString());
                                break;
                        }
                    } catch (Throwable ignored) {
                        session.notifyFailure();
                    }
                }
            }
        }

        public void release() {
            sessionRef.clear();
        }
    }

    private static final class ResponseListener implements Listeners.ResultListener {
        private WeakReference<PlayableAdSession> sessionRef;

        ResponseListener(PlayableAdSession session) {
            sessionRef = new WeakReference<PlayableAdSession>(session);
        }

        @Override
        public void onResult(Object hint) {
            deliverResult((String) hint);
        }

        public void deliverResult(String data) {
            // This pairs with the onRequestStart call in requestAd and runs even when the session
            // is gone.
            AdManager.getInstance().onRequestEnd();
            if (sessionRef != null) {
                PlayableAdSession session = sessionRef.get();
                if (session != null && session.workerHandler != null) {
                    session.workerHandler.obtainMessage(50, data).sendToTarget();
                }
            }
        }

        public void release() {
        }
    }

    private static final class FailureListener implements Listeners.ErrorListener {
        private WeakReference<PlayableAdSession> sessionRef;

        FailureListener(PlayableAdSession session) {
            sessionRef = new WeakReference<PlayableAdSession>(session);
        }

        public void release() {
            sessionRef.clear();
        }

        @Override
        public void onFailure() {
            AdManager.getInstance().onRequestEnd();
            if (sessionRef != null) {
                PlayableAdSession session = sessionRef.get();
                if (session != null && session.workerHandler != null) {
                    // The failure is passed to the worker as message 51, so reportError runs on
                    // the session's own thread.
                    session.workerHandler.obtainMessage(51, "").sendToTarget();
                }
            }
        }
    }
}
