/*
 * Loads a list of recommended ads, downloads each ad's own config and resource archive, and
 * answers ad requests by picking a ready ad at random, weighted by each ad's weight. The list
 * comes from a saved file while it is younger than its ttl, and from a server request otherwise.
 * All state changes run on a private HandlerThread: the constructor, requestAd, onAdPlayed, stop,
 * request listeners and the download callback post messages that EngineHandler sends on to the
 * execute and handle methods. Requests that can't be served yet wait in pendingAds until
 * releaseEngine2 serves or fails them after each config or resource arrives or fails. Results go
 * back on the caller's handler as what 1 (success, with an AdResult) or what 2 (failure).
 */
package com.beldedor.playablead.business.recommend;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.playablead.business.ContextHolder;
import com.beldedor.playablead.business.AdManager;
import com.beldedor.playablead.business.ConfigParser;
import com.beldedor.playablead.business.RequestParams;
import com.beldedor.playablead.business.StoragePaths;
import com.beldedor.playablead.business.tracking.AdAnalytics;
import com.beldedor.playablead.business.tracking.Logger;
import com.beldedor.playablead.business.recommend.models.AdRequest;
import com.beldedor.playablead.business.recommend.models.AdResult;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAdsConfig;
import com.beldedor.playablead.http.network.NetworkListener;
import com.beldedor.playablead.http.network.NetworkMonitor;
import com.beldedor.playablead.request.Listeners;
import com.beldedor.playablead.request.PlayableRequest;
import com.beldedor.playablead.scene.models.MetaDataModel;
import com.beldedor.playablead.scene.models.PlayableAdModel;
import com.beldedor.playablead.util.FileUtils2;
import com.beldedor.playablead.util.StringCodec;
import com.sm.up.decode.UpDecode;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkListener so that onNetworkChanged can resume config requests and resource
 * downloads that stopped while the device was offline.
 */
final class RecommendAdEngine implements NetworkListener {

    /**
     * Message codes handled by EngineHandler.handleMessage; each must stay distinct, because the
     * switch there is the only dispatch.
     */
    private static final int MSG_LOAD                           = 1;
    private static final int MSG_STOP_ENGINE                    = 2;
    private static final int MSG_SETUP_CONFIG                   = 3;
    private static final int MSG_DOWNLOAD_CONFIG_FAILED         = 4;
    private static final int MSG_PARSE_CONFIG                   = 5;
    private static final int MSG_GET_AD                         = 6;
    private static final int MSG_DOWNLOAD_GAME_CONFIG_SUCCESS   = 7;
    private static final int MSG_GAME_RESOURCE_DOWNLOAD_SUCCESS = 8;
    private static final int MSG_GAME_RESOURCE_DOWNLOAD_FAILED  = 9;
    private static final int MSG_RELOAD                         = 10;
    private static final int MSG_UPDATE_GAME_PLAY_TIMES         = 11;
    private static final int MSG_RETRY_GAMECONFIG               = 12;
    private static final int MSG_CHECK_NET                      = 13;

    /**
     * Modes for releaseEngine2. RELEASE serves only waiting requests that have a ready ad.
     * RELEASE_FAILED serves those and fails the rest once isIdle holds. IDLE serves none and fails
     * all of them once isIdle holds.
     */
    private static final int AFTER_LOAD_IDLE            = 0x00;
    private static final int AFTER_LOAD_RELEASE         = 0x01;
    private static final int AFTER_LOAD_RELEASE_FAILED  = 0x02;

    /**
     * Receives what 1 and what 2 results; releaseEngine sets it to null, after which
     * notifyLoadFailed sends nothing.
     */
    private Handler callbackHandler;

    /**
     * Owns the looper that workHandler runs on; quit and set to null in releaseEngine.
     */
    private HandlerThread workThread;

    private EngineHandler workHandler;

    /**
     * Ad ids whose per-ad config request is in flight; blocks duplicate requests in
     * downloadGameConfig and counts against isIdle.
     */
    private Vector<String> loadingAdIds;

    /**
     * Ad ids whose resource is queued or downloading; each download callback removes the id so the
     * ad can be queued again.
     */
    private Vector<String> downloadingAdIds;

    private ConcurrentHashMap<String, AdRequest> adCache;

    /**
     * Ads whose config request failed while offline; they are retried on reconnect, at most 3
     * times per ad, and count against isIdle.
     */
    private Vector<PlayableRecommendedAd> retryConfigAds;

    /**
     * Requests that could not be served yet; two are treated as the same when adType and userId
     * match (see containsWaitingAd).
     */
    private Vector<AdRequest> pendingAds;

    /**
     * Current ad list; null until executeLoad or parseRecommendConfig parses one, and dereferenced
     * without a check by takeGame2, updatePlayedTimes and checkAllAdsDone.
     */
    private PlayableRecommendedAdsConfig adConfig;

    private String affkey;

    /**
     * Consecutive reload attempts; executeReload gives up when it passes 5, and each success
     * resets it to 0.
     */
    private int reloadCount = 0;

    /**
     * True while a config load is under way, so executeLoad will not start a second one.
     */
    private boolean configLoading = false;

    /**
     * Set when the config request failed offline; onNetworkChanged then requests the config again.
     */
    private boolean waitingNetwork = false;

    /**
     * Makes the config-failure analytics event fire at most once per engine.
     */
    private boolean traceFailed = false;

    /**
     * 请求配置的网络请求对象
     */
    private PlayableRequest configRequest;
    /**
     * True while a MSG_CHECK_NET is queued, so it can be removed before a new one is scheduled or
     * when the network returns.
     */
    private boolean networkCheckPending;
    /**
     * Ensures the engine is added to NetworkMonitor at most once.
     */
    private boolean listenerRegistered;
    /**
     * Once a non-empty gaid has been seen, requestRecommendConfig stops checking for it.
     */
    private boolean gaidReady;
    /**
     * Number of delayed gaid retries; more than 6 makes requestRecommendConfig give up.
     */
    private int gaidRetryCount;

    /**
     * Starts the worker thread and creates the handler and collections before posting MSG_LOAD, so
     * the first message finds every field set.
     */
    RecommendAdEngine(String affkey, Handler callback) {
        callbackHandler = callback;
        this.affkey = affkey;
        workThread = new HandlerThread("PlayableRecommendedAdEngineInternal");
        workThread.start();
        workHandler = new EngineHandler(workThread.getLooper(), this);
        loadingAdIds = new Vector<>();
        downloadingAdIds = new Vector<>();
        adCache = new ConcurrentHashMap<>();

        retryConfigAds = new Vector<>();
        pendingAds = new Vector<>();

        /**
         * 下载器初始化
         */
        downQueue = new DownQueue();
        failedQuests = new Vector<>();
        // Posted last: executeLoad reads the collections and downQueue, which must exist by then.
        workHandler.obtainMessage(MSG_LOAD).sendToTarget();
    }

    /**
     * Attached to every ResQuest built in downloadGameResource; reports each outcome back to the
     * worker thread as a message.
     */
    DownQueue.DownCallback downCallback = new DownQueue.DownCallback() {

        @Override
        public void onDownSuccess(ResQuest request) {
            Logger.log("互动广告资源" + request.name + "下载完成，goto MSG_GAME_RESOURCE_DOWNLOAD_SUCCESS...", true);
            // The id is cleared before posting, so later checks may queue this ad's resource
            // again.
            downloadingAdIds.remove(request.name);
            workHandler.obtainMessage(MSG_GAME_RESOURCE_DOWNLOAD_SUCCESS, request).sendToTarget();
        }

        @Override
        public void onReceive(long finishedsize, long totalsize, long curentbytes) {
        }

        @Override
        public void onDownFail(Exception e, int errorcode, ResQuest request) {
            // retryTimes counts failures on the request itself; the fourth failure (retryTimes 4)
            // is the one that gives up.
            request.retryTimes = request.retryTimes + 1;
            Logger.log("互动广告资源 adid: " + request.name + " 第 " + request.retryTimes + " 次下载失败...", true);
            downloadingAdIds.remove(request.name);
            Context context = ContextHolder.getAppContext();
            // Without a context the network state can't be checked, so the request is dropped and
            // reported as failed at once.
            if (context == null) {
                ResQuest removeRequest = findQuestByUrl(request.url);
                if (removeRequest != null) {
                    failedQuests.remove(removeRequest);
                }
                downQueue.deleteDownResquest(request.url);
                workHandler.obtainMessage(MSG_GAME_RESOURCE_DOWNLOAD_FAILED, request.name).sendToTarget();
            } else {
                if (Util.isNetworkAvailable(context)) {
                    // Online: up to 3 failures are retried at once by queuing the same request
                    // again; after that it is dropped and failure is posted.
                    if (request.retryTimes > 3) {
                        ResQuest removeRequest = findQuestByUrl(request.url);
                        if (removeRequest != null) {
                            failedQuests.remove(removeRequest);
                        }
                        downQueue.deleteDownResquest(request.url);
                        workHandler.obtainMessage(MSG_GAME_RESOURCE_DOWNLOAD_FAILED, request.name).sendToTarget();
                    } else {
                        downQueue.deleteDownResquest(request.url);
                        downQueue.addDownResQuest(request);
                        downQueue.start();
                    }
                } else {
                    // net is no ready, so wait it when resume.
                    registerNetworkListener();

                    // Offline and out of retries: drop it and post failure just as in the online
                    // case.
                    if (request.retryTimes > 3) {
                        Logger.log("互动广告资源 adid: " + request.name + " 第 " + request.retryTimes + " 次下载失败后，放弃偿试...", true);
                        ResQuest removeRequest = findQuestByUrl(request.url);
                        if (removeRequest != null) {
                            failedQuests.remove(removeRequest);
                        }
                        downQueue.deleteDownResquest(request.url);
                        workHandler.obtainMessage(MSG_GAME_RESOURCE_DOWNLOAD_FAILED, request.name).sendToTarget();
                    } else {
                        // Offline with retries left: keep one copy per url in failedQuests, which
                        // onNetworkChanged queues again, and arm the 10-second check.
                        ResQuest removeRequest = findQuestByUrl(request.url);
                        if (removeRequest == null) {
                            failedQuests.add(request);
                        }
                        scheduleNetworkCheck();
                    }
                }
            }
        }

    };

    /**
     * Shared download queue; requests are added here and started only when it is not already
     * downloading.
     */
    private DownQueue downQueue;// 下载器队列
    /**
     * Resource requests that failed offline and wait to be queued again when the network returns.
     */
    private Vector<ResQuest> failedQuests;//下载失败数据


    /**
     * Linear search of failedQuests for the first request with this url; entries with a null url
     * are skipped and null is returned when none match.
     */
    private ResQuest findQuestByUrl(String url) {
        for (ResQuest r : failedQuests) {
            if (r.url != null && r.url.equals(url)) {
                return r;
            }

        }
        return null;
    }

    /**
     * True only for a single path segment: rejects empty, ".", "..", and any name with a slash or
     * backslash. For example "a.zgp" passes while "../a" and "dir/a" fail. Used before a name is
     * joined to a storage directory.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Flags text only when all five markers are present; for example "<html><body>…</body></html>"
     * without the DOCTYPE line returns false.
     */
    private boolean isErrorPage(String text) {
        if(TextUtils.isEmpty(text)) {
            return false;
        }

        boolean isErrorPage = false;
        if(text.contains("<!DOCTYPE html>") && text.contains("<html>") && text.contains("</html>")
                && text.contains("<body>") && text.contains("</body>")){
            isErrorPage = true;
        }

        return isErrorPage;
    }

    /**
     * Handles the raw config response on the worker thread: empty or error-page text triggers a
     * reload. Otherwise the text is decoded and parsed; on success the stamped text is saved and
     * MSG_SETUP_CONFIG starts the per-ad downloads.
     */
    private void parseRecommendConfig(String json) throws Exception {
        Logger.log("executeRecommendConfigParse() config got, start to check it...", true);
        if(TextUtils.isEmpty(json) || isErrorPage(json)) {
            Logger.log("executeRecommendConfigParse() response error context, so try to run executeReload()", true);
            executeReload();
            return;
        }
        // The error-page check runs on the raw response; the decoded text goes to the parser.
        String output = UpDecode.decodeTextForString(json, null);

        adConfig = ConfigParser.parseRecommendedConfig(output);
        if (adConfig == null) {
            Logger.log("executeRecommendConfigParse() fail to parse config, so try to run executeReload()", true);
            executeReload();
        } else {
            // A parsed config ends the retry run, so the next failure starts again from 0.
            resetReloadCount();
            // The saved file holds the stamped text, which executeLoad later parses to compare
            // createTime with ttl.
            json = ConfigParser.stampCreateTime(output);
            Context context = ContextHolder.getAppContext();
            // Without a context nothing is saved, no analytics are sent and MSG_SETUP_CONFIG is
            // not posted.
            if (context != null) {
                UpAnalysis.init(context, String.valueOf(adConfig.productId), String.valueOf(adConfig.channelId));
                AdAnalytics.trackConfigSuccess(context, "");
                saveAdIds(context, adConfig);
                String file = StoragePaths.getRecommendConfigFile(context, affkey + ".json");
                Logger.print("executeRecommendConfigParse() saved path: " + file);
                if (file != null) {
                    FileUtils2.writeStringToFile(json, file);
                }

                Logger.log("executeRecommendConfigParse(),send MSG_REQUEST_GAMES 下载互动广告(配置与资源)...", true);
                workHandler.obtainMessage(MSG_SETUP_CONFIG, adConfig).sendToTarget();
            }
        }
    }

    /**
     * Runs for MSG_STOP_ENGINE. Setting callbackHandler to null first turns later notifyLoadFailed
     * calls into no-ops. The thread is quit before the handler drops its queue and its engine
     * reference.
     */
    private void releaseEngine() throws Exception {
        callbackHandler = null;

        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }

        if (workHandler != null) {
            workHandler.release();
            workHandler = null;
        }

        clearRetryAds();
    }

    /**
     * Answers a request. With a ready ad and a fresh config (or one still loading) it serves at
     * once. With a ready ad but a stale config it queues the request and reloads. With no ready ad
     * it queues needCallback requests and reloads.
     */
    private void executeTakeAd(final AdRequest request) throws Exception {

        if (hasReadyAdOfType(request.adType)) {
            // Example: ttl 3600 and a config created 1000 seconds ago gives 1000 <= 3600, so the
            // ad is served now.
            if (configLoading || elapsedSeconds(adConfig.createTime) <= adConfig.ttl) {
                // Ad is still here.
                Logger.log("call executeTakeAd(), is game ready", true);
                takeGame2(request);
                // While a config load is running, the missing-download check is left to that load.
                if (!configLoading) {
                    checkAllAdsDone();
                }
                return;
            }

            // Stale config: the request waits in pendingAds and is released by releaseEngine2
            // after the reload.
            if (!containsWaitingAd(request)) {
                addWaitingAd(request);
                Logger.log("call executeTakeAd(), insert loadholder , size: " + pendingAds.size(), true);
            }

            resetReloadCount();
            executeReload();
        } else {
            // Requests without needCallback are not queued, so no result is posted for them from
            // this branch.
            if (request.needCallback) {
                Logger.log("call executeTakeAd(), need callback", true);
                if (!containsWaitingAd(request)) {
                    addWaitingAd(request);
                    Logger.log("call executeTakeAd(), insert loadholder , size: " + pendingAds.size(), true);
                }
            }
            // A new request restarts both the gaid retry count and the reload count.
            gaidRetryCount = 0;
            resetReloadCount();
            executeReload();
        }
    }

    /**
     * Whole seconds since createAt, in milliseconds; for example a createAt 5400 ms before now
     * gives 5.
     */
    private int elapsedSeconds(long createAt) {
        return (int) ((System.currentTimeMillis() - createAt) / 1000);
    }

    /**
     * Builds a JSON array of every ad id in the config, encrypts its text with StringCodec and
     * sends it to AdAnalytics; nothing is written to disk here.
     */
    private void saveAdIds(Context context, PlayableRecommendedAdsConfig adConfig) {
        List<PlayableRecommendedAd> ads = adConfig.ads;
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < ads.size(); i++){
            jsonArray.put(ads.get(i).adId);
        }
        String s = jsonArray.toString();
        String encryptedString = StringCodec.encrypt(s);
        AdAnalytics.trackAdIds(context, encryptedString, "");
    }


    /**
     * Runs after a resource download succeeds: unzips the archive into the resources directory. A
     * non-zero result releases waiting requests in IDLE mode and 0 releases them in RELEASE_FAILED
     * mode.
     */
    private void cacheResource(Object resource) throws Exception {
        resetReloadCount();

        ResQuest request = (ResQuest) resource;
        Context context = ContextHolder.getAppContext();
        if (context != null) {
            String resourceFolder = StoragePaths.getRecommendResourcesDir(context);
            int result = AdManager.getInstance().unzipResource(context, request, resourceFolder);    // 解压下载好的资源文件
            Logger.log("call executeCacheResource() parseFileResult: " + result, true);

            if (result != 0) {
                releaseEngine2(AFTER_LOAD_IDLE);
            } else {
                releaseEngine2(AFTER_LOAD_RELEASE_FAILED);
            }
        }
    }

    /**
     * Saves a validated per-ad config as <adId>.json in the configs directory, then serves waiting
     * requests. An ad id that would not form a plain file name is ignored.
     */
    private void onConfigDownloaded(AdConfigResponse gameConfigResponse) throws Exception {
        String jsonContent = gameConfigResponse.response;
        if (!isPlainFileName(gameConfigResponse.adInfo.adId + ".json")) {
            return;
        }
        FileUtils2.writeStringToFile(jsonContent, StoragePaths.getRecommendConfigsFile(ContextHolder.getAppContext(), gameConfigResponse.adInfo.adId + ".json"));
        Logger.log("互动广告配置" + gameConfigResponse.adInfo.adName + "下载成功", true);
        releaseEngine2(AFTER_LOAD_RELEASE_FAILED);
    }

    /**
     * Sets up a new ad list: fills local paths, hands the ads to AdManager, drops old retries,
     * then starts any missing config or resource download. Waiting requests are released only if
     * at least one ad already has both.
     */
    private void handleConfig(PlayableRecommendedAdsConfig config) throws Exception {
        fillAdPaths(config);
        AdManager.getInstance().setRecommendedAds(ContextHolder.getAppContext(), config.ads);
        List<PlayableRecommendedAd> ads = config.ads;
        clearRetryAds();

        // Example: of 3 ads, one has config and resource; anyReady becomes true and downloads
        // start for the other two.
        if (ads != null && ads.size() > 0) {
            boolean anyReady = false;
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                boolean hasConfig = isAdCached(ad);
                boolean hasResource = hasResourceFiles(ad);

                if (!hasConfig) {
                    downloadGameConfig(ad);
                }

                if (!hasResource) {
                    downloadGameResource(ad);
                }

                if (hasConfig && hasResource) {
                    anyReady = true;
                }
            }

            if (anyReady) {
                releaseEngine2(AFTER_LOAD_RELEASE_FAILED);
            }
        }
    }

    /**
     * 按权重从已就绪的广告中选取一个，未就绪的广告则补下载配置或资源
     */
    private void takeGame2(final AdRequest request) {
        // Builds the candidate list: ads at their play limit are skipped, as are ads whose type
        // doesn't match. Matching ads that lack resource or config get the missing download
        // started and are left out. The weights of the rest are summed.
        List<PlayableRecommendedAd> ads = adConfig.ads;
        ArrayList<PlayableRecommendedAd> readyAds = new ArrayList<>();
        int totalWeight = 0;

        for (int i = 0; i < ads.size(); i++) {
            PlayableRecommendedAd ad = ads.get(i);
            // An ad is capped once playedTimes reaches maxPlayTimes, e.g. 5 plays with a limit of
            // 5.
            if (ad.playedTimes >= ad.maxPlayTimes) {
                Logger.log("互动广告" + ad.adName + "今日播放次数已达上限", true);
            } else if (isAdTypeMatch(ad.adType, request.adType)) {
                if (hasResourceFiles(ad)) {
                    if (isAdCached(ad)) {
                        totalWeight += ad.weight;
                        readyAds.add(ad);
                    } else {
                        downloadGameConfig(ad);
                    }
                } else {
                    downloadGameResource(ad);
                }
            }
        }

        // Fails when no ad is ready or when every ready ad has weight 0, because Random.nextInt
        // needs a positive bound.
        if (readyAds.size() <= 0 || totalWeight <= 0) {
            notifyLoadFailed(request);
        } else {
            takeGameRandomly(request, readyAds, totalWeight);
        }
    }

    /**
     * Reads and decodes the chosen ad's own config and parses it into a MetaDataModel. An
     * unparsable file is deleted and downloaded again, and the request fails. Otherwise one
     * PlayableAdModel is chosen and passed on with the request's data bound to it.
     */
    private void takeGame(final AdRequest request, PlayableRecommendedAd recommendedAd) {
        String configPath = StoragePaths.getRecommendConfigsFile(ContextHolder.getAppContext(), recommendedAd.adId + ".json");
        Logger.log("call takeGame()， adConfigPath：" + configPath, true);
        MetaDataModel metaDataModel = ConfigParser.parseMetaData(UpDecode.decodeTextForString(FileUtils2.readFileToString(configPath), null));

        if (metaDataModel == null) {
            // 配置文件无法解析，删除后重新下载
            File configFile = new File(configPath);
            if (configFile.exists()) {
                configFile.delete();
            }
            downloadGameConfig(recommendedAd);
            notifyLoadFailed(request);
        } else {
            metaDataModel.bindRequest(affkey, request.userId, request.adType, "");
            fillMetaPaths(metaDataModel);
            List<PlayableAdModel> adModels = metaDataModel.ads;
            PlayableAdModel playableAdModel;
            // Ads of type other than 3 use the first model. Type 3 ads use the first model that
            // isAdTypeMatchReverse accepts; if none match, the loop ends on the last model.
            // Example: model types [2, 1] with request type 3 picks the type 1 model.
            if (recommendedAd.adType != 3 && adModels != null) {
                playableAdModel = adModels.get(0);
            } else if (adModels != null) {
                playableAdModel = null;
                for (int i = 0; i < adModels.size(); i++) {
                    playableAdModel = adModels.get(i);
                    if (isAdTypeMatchReverse(playableAdModel.adType, request.adType)) {
                        break;
                    }
                }
            } else {
                playableAdModel = null;
            }

            if (playableAdModel == null) {
                notifyLoadFailed(request);
            } else {
                // The model takes the recommended ad's id, so the result and a later onAdPlayed
                // name the same ad.
                playableAdModel.adId = recommendedAd.adId;
                prepareGame(recommendedAd.adId, request, playableAdModel);
            }
        }
    }

    /**
     * Picks target in 1..totalWeight and walks the cumulative sum. With weights 2, 5 and 3 (total
     * 10), a target of 1–2 picks the first ad, 3–7 the second and 8–10 the third. An ad with
     * weight 0 never raises the sum, so it is never picked.
     */
    private void takeGameRandomly(final AdRequest request, ArrayList<PlayableRecommendedAd> readyAds, int totalWeight) {
        Logger.log("call takeGameRandomly()", true);
        int target = new Random().nextInt(totalWeight) + 1;
        int weightSum = 0;
        for (int i = 0; i < readyAds.size(); i++) {
            PlayableRecommendedAd ad = readyAds.get(i);
            weightSum += ad.weight;
            if (target <= weightSum) {
                takeGame(request, ad);
                break;
            }
        }
    }

    /**
     * Forwards a non-null model as success and a null one as failure.
     */
    private void prepareGame(String scriptName, final AdRequest request, PlayableAdModel playableAdModel) {
        Logger.log("call prepareGame()， playableAdModel：" + playableAdModel, true);
        if (playableAdModel == null) {
            notifyLoadFailed(request);
        } else {

            notifyLoadSuccess(scriptName, request, playableAdModel);
        }

    }

    /**
     * Adds one play to every ad in the list with this id, then rewrites the saved config file. The
     * new count is written into the file's "ads" entry at the same index i. A JSONException is
     * printed and leaves the file unchanged.
     */
    private void updatePlayedTimes(String adId) {
        List<PlayableRecommendedAd> ads = adConfig.ads;

        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                if (TextUtils.equals(adId, ad.adId)) {
                    ad.playedTimes = ad.playedTimes + 1;
                    Logger.log("互动广告" + ad.adName + "播放次数：" + ad.playedTimes, true);
                    Context context = ContextHolder.getAppContext();
                    if (context != null) {
                        // 读取文件内容
                        String config = FileUtils2.readFileToString(StoragePaths.getRecommendConfigFile(context, affkey + ".json"));
                        try {
                            JSONObject jsonObject = new JSONObject(config);
                            JSONArray  jsonArray = jsonObject.optJSONArray("ads");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                temp.put("playedTimes", ad.playedTimes);
                            }

                            FileUtils2.writeStringToFile(jsonObject.toString(), StoragePaths.getRecommendConfigFile(context, affkey + ".json"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills local paths again, then starts a config download for each ad with no saved config,
     * unless one is in flight or waiting for the network.
     */
    private void checkAllAdsDone() {
        Logger.log("call toCheckAllAdsDone() ", true);
        fillAdPaths(adConfig);
        List<PlayableRecommendedAd> ads = adConfig.ads;

        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                boolean hasConfig = isAdCached(ad);
                boolean hasResource = hasResourceFiles(ad);

                if (!hasConfig && !loadingAdIds.contains(ad.adId) && !retryConfigAds.contains(ad)) {
                    Logger.log("toCheckAllAdsDone() now run downloadGameConfig()  ", true);
                    downloadGameConfig(ad);
                }

                // Resource downloads start only when nothing waits in failedQuests and the queue
                // has no next item, so new work doesn't pile up behind stalled downloads.
                if (!hasResource && failedQuests.size() == 0 && !downQueue.isHasNext()) {
                    Logger.log("toCheckAllAdsDone() now run downloadGameResource()  ", true);
                    downloadGameResource(ad);
                }
            }
        }
    }

    /**
     * Drops every waiting entry with the same type and user, then posts what 1 with the ad id,
     * user, model and callback flag. Without a context nothing is posted.
     */
    private void notifyLoadSuccess(final String scriptName, final AdRequest request, final PlayableAdModel autoplayAdModel) {
        Context context = ContextHolder.getAppContext();
        if (context != null) {
            removeWaitingAds(request);
            final AdResult result = new AdResult();
            result.adId = scriptName;
            result.userId = request.userId;
            result.adModel = autoplayAdModel;
            result.needCallback = request.needCallback;
            // 1: load success
            callbackHandler.obtainMessage(1, result).sendToTarget();
        }
    }

    /**
     * Drops the matching waiting entries and posts what 2; does nothing once callbackHandler has
     * been set to null.
     */
    private void notifyLoadFailed(AdRequest request) {
        if (callbackHandler != null) {
            Logger.log("call notifyLoadFailed() at: " + request.userId, true);
            removeWaitingAds(request);
            final AdResult result = new AdResult();
            result.userId = request.userId;
            result.needCallback = request.needCallback;

            // 2: load failed
            callbackHandler.obtainMessage(2, result).sendToTarget();
        }
    }

    /**
     * True only when no config load, config request, retry, resource download or network wait is
     * outstanding; releaseEngine2 fails waiting requests only in this state.
     */
    private boolean isIdle() {
        return !waitingNetwork && retryConfigAds.size() == 0 && loadingAdIds.size() == 0 && downloadingAdIds.size() == 0 && !configLoading;
    }

    /**
     * Loads the ad list once at a time. With no saved file, or one that won't parse, it requests a
     * new list. A fresh file goes straight to MSG_SETUP_CONFIG; an expired one is deleted first
     * and then requested again.
     */
    private void executeLoad() {
        if (!configLoading) {
            configLoading = true;
            waitingNetwork = false;

            Context context = ContextHolder.getAppContext();
            if (context != null) {

                String file = StoragePaths.getRecommendConfigFile(context, affkey + ".json");

                String currentConfig = FileUtils2.readFileToString(file);

                if (TextUtils.isEmpty(currentConfig)) {
                    Logger.log("executeLoad() 无缓存配置，开始下载配置...", true);
                    requestRecommendConfig();
                } else {
                    adConfig = ConfigParser.parseRecommendedConfig(currentConfig);
                    if (adConfig == null) {
                        Logger.log("executeLoad() 缓存配置文件损坏，重新下载...", true);
                        requestRecommendConfig();
                    } else {
                        int timeSpent = elapsedSeconds(adConfig.createTime);
                        // ttl is in seconds: with ttl 600, a file created 300 s ago is used, while
                        // 700 s deletes it and requests a new one.
                        if (timeSpent <= adConfig.ttl) {
                            Logger.log("executeLoad() 读取缓存配置...", true);
                            // No network request follows here, so the flag is cleared now; on the
                            // request path the listeners clear it.
                            configLoading = false;
                            workHandler.obtainMessage(MSG_SETUP_CONFIG, adConfig).sendToTarget();
                        } else {
                            Logger.log("executeLoad() 配置已失效,重新下载配置, diftime: " + timeSpent + ", ttl: " + adConfig.ttl, true);
                            File configFile = new File(file);
                            if (configFile.exists()) {
                                configFile.delete();
                            }
                            requestRecommendConfig();
                        }
                    }
                }
            }
        }
    }

    private void requestRecommendConfig() {

        Context context = ContextHolder.getAppContext();
        if (context != null) {
            // Until a gaid has been read, waits 200 ms once and reads it again. If it is still
            // empty, MSG_RELOAD is retried after 200 ms up to 6 times, and then waiting requests
            // are released as failed.
            if (!gaidReady) {
                String gaid = DeviceInfoHelper.getGaid(context);
                if (TextUtils.isEmpty(gaid)) {
                    try {
                        Logger.log("gaid is empty, wait it got ...", true);
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        gaid = DeviceInfoHelper.getGaid(context);
                    }
                }

                if (TextUtils.isEmpty(gaid)) {
                    Logger.log("gaid is still empty, so wait next time", true);
                    configLoading = false;
                    gaidRetryCount++;
                    if (gaidRetryCount <= 6) {
                        // The reload count is reset so that waiting for the gaid does not use up
                        // the 5 reload attempts.
                        resetReloadCount();
                        scheduleGaidRetry();
                    } else {
                        Logger.log("gaid is still empty, but did try many times, so give up.", true);
                        releaseEngine2(AFTER_LOAD_RELEASE_FAILED);
                    }

                    return;
                } else {
                    Logger.log("gaid has got ...", true);
                }

                gaidReady = true;

            }

            // The region flag picks which of two base hosts is used; AdManager.hostFor may still
            // map it to another host.
            boolean isOverseas = AdManager.getInstance().isOverseas("BeldedorPlayableRecommendedAd");

            String base = "http://playable-api.cn-zone.example";
            if (isOverseas) {
                base = "http://playable-api.global-zone.example";
            }

            Uri.Builder uriBuilder = Uri.parse(AdManager.getInstance().hostFor(base)).buildUpon();

            final String endPoint = "hutui_ads";
            uriBuilder.appendEncodedPath(endPoint);

            // Package name and version go in the query string; the other parameters go in the
            // encoded body.
            String url = uriBuilder.toString() + "?__pkg=" + context.getPackageName() + "&__sdk_ver=" + StoragePaths.VERSION;

            // The request object is kept between calls, and isRunning stops a second request while
            // one is active.
            if (configRequest == null) {
                configRequest = new PlayableRequest(url);
            }

            if (!configRequest.isRunning()) {

                Listeners.ResultListener successListener = new Listeners.ResultListener() {

                    @Override
                    public void onResult(Object response) {
                        onResponse((String) response);
                    }

                    public void onResponse(String response) {
                        // On success the loading flag and the request are cleared and the raw text
                        // is parsed on the worker thread.
                        configLoading = false;
                        configRequest = null;
                        workHandler.obtainMessage(MSG_PARSE_CONFIG, response).sendToTarget();
                    }
                };

                Listeners.ErrorListener failureListener = new Listeners.ErrorListener() {

                    @Override
                    public void onFailure() {
                        Logger.log("downloadRecommendedConfig() request fail: ", true);
                        configLoading = false;
                        configRequest = null;

                        Context context = ContextHolder.getAppContext();
                        // Offline failure: waits for reconnection and arms the 10-second check.
                        // Any other failure posts MSG_DOWNLOAD_CONFIG_FAILED, which goes on to
                        // executeReload.
                        if (context != null && !Util.isNetworkAvailable(context)) {
                            Logger.log("downloadRecommendedConfig() net is no ready, wait to resume: ", true);
                            registerNetworkListener();
                            waitingNetwork = true;
                            scheduleNetworkCheck();
                        } else {
                            workHandler.obtainMessage(MSG_DOWNLOAD_CONFIG_FAILED).sendToTarget();
                        }
                    }
                };

                // RequestParams are URL-encoded into a query string, which UpDecode then encodes
                // as the request body.
                HashMap<String, String> map = RequestParams.build(context, affkey);
                String stringBody = new UrlQuery().addParams((Map) map).toString();
                String body = UpDecode.encodeTextForString(stringBody, null);
                configRequest.setBody(body);
                configRequest.setListener(successListener);
                configRequest.setErrorListener(failureListener);

                configRequest.startRequest();

                Logger.log("downloadRecommendedConfig()  url: " + url, true);
                Logger.log("downloadRecommendedConfig() body: " + body, true);
                Logger.log("downloadRecommendedConfig() zone: " + isOverseas, true);
            }
        }
    }

    /**
     * 重置重载次数
     */
    private void resetReloadCount() {
        reloadCount = 0;
    }

    /**
     * Counts this attempt first: calls 1 to 5 load again and the sixth gives up. For example
     * reloadCount 5 becomes 6, so giveUpReload runs.
     */
    private void executeReload() {
        Logger.log("call executeReload() " + reloadCount, true);
        reloadCount++;
        if (reloadCount > 5) {
            // give up loading Ad
            giveUpReload();
        } else {
            executeLoad();
        }
    }

    /**
     * Goes back through executeReload after 200 ms, which calls executeLoad and then
     * requestRecommendConfig again.
     */
    private void scheduleGaidRetry() {
        workHandler.sendEmptyMessageDelayed(MSG_RELOAD, 200);
    }

    /**
     * 10 秒之后检测网络是否连通
     */
    private void scheduleNetworkCheck() {
        Logger.log("toCheckNetworkAfterSometime() send: " + networkCheckPending, true);
        // Removing a queued check first leaves only one MSG_CHECK_NET, due 10 s after the latest
        // offline failure.
        if (networkCheckPending) {
            workHandler.removeMessages(MSG_CHECK_NET);
        }
        workHandler.sendEmptyMessageDelayed(MSG_CHECK_NET, 10000);
        networkCheckPending = true;
    }

    /**
     * Releases waiting requests in RELEASE_FAILED mode: those with a ready ad are served and the
     * rest fail once the engine is idle.
     */
    private void giveUpReload() {
        Logger.log("call giveUpReload()", true);
        releaseEngine2(AFTER_LOAD_RELEASE_FAILED);
    }

    /**
     * Initializes NetworkMonitor with the application context if needed; the listenerRegistered
     * flag keeps the engine from being added twice.
     */
    private void registerNetworkListener() {
        if (!listenerRegistered) {
            listenerRegistered = true;
            if (!NetworkMonitor.getInstance().isInitialized()) {
                Context context = ContextHolder.getAppContext();
                NetworkMonitor.getInstance().init(context);
            }

            NetworkMonitor.getInstance().addListener(this);
        }
    }

    /**
     * On reconnection: cancels the pending offline check, repeats a config request that failed
     * offline, and posts retries for ad configs. It also queues the failed resource downloads
     * again, or restarts the queue. Disconnect events do nothing.
     */
    @Override
    public void onNetworkChanged(boolean connted, boolean isWifi) {
        Logger.log("onNetWorkChanged, connted " + connted + ", wifi " + isWifi, true);

        // After releaseEngine the handler is null, so events that arrive after stop are ignored.
        if (workHandler == null) {
            return;
        }

        if (connted) {

            if (networkCheckPending) {
                networkCheckPending = false;
                workHandler.removeMessages(MSG_CHECK_NET);
            }

            if (waitingNetwork) {
                waitingNetwork = false;
                if (!configLoading) {
                    Logger.log("网络恢复后，再次调用 downloadRecommendedConfig()", true);
                    requestRecommendConfig();
                }
            }

            if (retryConfigAds != null && retryConfigAds.size() > 0) {
                Logger.log("网络恢复后，再次发送 MSG_RETRY_GAMECONFIG", true);
                workHandler.sendEmptyMessage(MSG_RETRY_GAMECONFIG);
            }

            Logger.log("网络恢复后，互推资源下载失败的数量：" + failedQuests.size(), true);
            if (failedQuests.size() > 0) {
                // Copying and then clearing lets downloads that fail again add themselves back to
                // failedQuests.
                List<ResQuest> list = new ArrayList<>(failedQuests);
                failedQuests.clear();

                for (ResQuest rq : list) {
                    downQueue.addDownResQuest(rq);
                }

                if (downQueue.isDowning()) {
                    Logger.log("网络恢复后，互推资源正在下载，失败资源置后进行", true);
                } else {
                    Logger.log("网络恢复后，互推资源恢复下载", true);
                    downQueue.start();
                }
            } else {
                // No failed downloads: the queue is started if it is not downloading or if more
                // items are waiting.
                if (!downQueue.isDowning() || downQueue.isHasNext()) {
                    downQueue.start();
                }
            }
        }
    }


    /**
     * 校验请求得到的配置数据
     *
     * @param json 从服务器得到的游戏配置数据
     * @return
     */
    private boolean isConfigValid(String json, boolean decode) {
        // Valid only when the raw and decoded texts are both non-empty, neither is an error page,
        // and the decoded text is a JSON object with code 200. Any other code is logged with its
        // msg, and any exception returns false.
        if (TextUtils.isEmpty(json) || isErrorPage(json)) {
            return false;
        }

        JSONObject mJSONObject = null;
        try {
            if (decode) {
                json = UpDecode.decodeTextForString(json, null);
            }

            if (TextUtils.isEmpty(json) || isErrorPage(json)) {
                return false;
            }

            mJSONObject = new JSONObject(json);
            int code = mJSONObject.optInt("code");
            if (code == 200) {
                return true;
            } else {
                String msg = mJSONObject.optString("msg");
                Logger.log("call isGameConfigRight() Ad Config 内容不正确，code: " + code, true);
                Logger.log("call isGameConfigRight() Ad Config 内容不正确，msg: " + msg, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 配置下载失败或者解析失败
     *
     * @param recommendedAd
     */
    private void giveUpDownConfig(PlayableRecommendedAd recommendedAd) {
        Logger.log("call giveUpDownConfig()", true);
        if (recommendedAd != null) {
            Logger.log("giveUpDownConfig adId " + recommendedAd.adId, true);
            Logger.log("giveUpDownConfig ad_name " + recommendedAd.adName, true);
            Logger.log("giveUpDownConfig resource_url " + recommendedAd.resourceUrl, true);
            // Fails waiting requests only if no config request is in flight or waiting to retry,
            // this ad still has no saved config, and no ready ad exists for its type. Then it
            // fails each waiting request whose own type has no ready ad.
            if (pendingAds.size() > 0 && loadingAdIds.size() == 0 && retryConfigAds.size() == 0 && !isAdCached(recommendedAd) && !hasReadyAdOfType(recommendedAd.adType)) {
                List<AdRequest> readyRequests = new ArrayList<AdRequest>();
                for (AdRequest requestHolder : pendingAds) {
                    if (!hasReadyAdOfType(requestHolder.adType)) {
                        readyRequests.add(requestHolder);
                    }
                }

                if (readyRequests.size() > 0) {
                    for (AdRequest requestHolder : readyRequests) {
                        notifyLoadFailed(requestHolder);
                    }
                }
            }
        }
    }

    /**
     * Reports the failed resource to analytics, then releases waiting requests in IDLE mode, which
     * fails them only if the engine is idle.
     */
    private void executeGameResourceDownloadFailed(String scriptName) throws Exception {
        Logger.log("call executeResourceDownloadFailed() name: " + scriptName, true);
        Context context = ContextHolder.getAppContext();
        if (context != null) {
            AdAnalytics.trackResourceFailed(context, scriptName, "");
        }
        releaseEngine2(AFTER_LOAD_IDLE);
    }

    /**
     * Requests one ad's own config, deduplicated by adId through loadingAdIds. The URL carries the
     * ad's type and id. A valid response is posted as MSG_DOWNLOAD_GAME_CONFIG_SUCCESS; an invalid
     * one or a failure goes to giveUpDownConfig, except offline failures with retries left.
     */
    private void downloadGameConfig(final PlayableRecommendedAd recommendedAd) {

        if (!loadingAdIds.contains(recommendedAd.adId)) {
            loadingAdIds.add(recommendedAd.adId);

            Context context = ContextHolder.getAppContext();
            if (context == null) {
                return;
            }

            String pkg = context.getPackageName();

            boolean isOverseas = AdManager.getInstance().isOverseas("BeldedorPlayableRecommendedAd");

            // The same region rule as requestRecommendConfig, written the other way round: the
            // default is the overseas host.
            String base = "http://playable-api.global-zone.example";
            if (!isOverseas) {
                base = "http://playable-api.cn-zone.example";
            }

            Uri.Builder uriBuilder = Uri.parse(AdManager.getInstance().hostFor(base)).buildUpon();

            final String endPoint = "video_ads";
            uriBuilder.appendEncodedPath(endPoint);

            String url = uriBuilder.toString() + "?__pkg=" + pkg + "&__sdk_ver=" + StoragePaths.VERSION + "&__ad_business=recommend&ht_ad_type=" + recommendedAd.adType + "&__ad_id=" + recommendedAd.adId;

            Listeners.ResultListener successListener = new Listeners.ResultListener() {

                @Override
                public void onResult(Object response) {
                    onResponse((String) response);
                }

                public void onResponse(final String response) {

                    // The id is cleared before the response is checked, so this ad's config can be
                    // requested again later.
                    loadingAdIds.remove(recommendedAd.adId);

                    if (isConfigValid(response, true)) {
                        AdConfigResponse resp = new AdConfigResponse();
                        resp.adInfo = recommendedAd;
                        resp.response = response;
                        workHandler.obtainMessage(MSG_DOWNLOAD_GAME_CONFIG_SUCCESS, resp).sendToTarget();
                    } else {
                        Logger.log("互动广告" + recommendedAd.adName + "配置下载内容不正确...", true);
                        giveUpDownConfig(recommendedAd);
                    }
                }
            };

            Listeners.ErrorListener failureListener = new Listeners.ErrorListener() {

                @Override
                public void onFailure() {

                    Logger.log("互动广告" + recommendedAd.adName + "配置下载失败，准备重新下载...", true);

                    loadingAdIds.remove(recommendedAd.adId);

                    Context context = ContextHolder.getAppContext();
                    if (context != null && retryConfigAds != null) {
                        if (!Util.isNetworkAvailable(context)) {
                            Logger.log("downloadGameConfig() net is no ready, wait it resume ", true);
                            registerNetworkListener();
                            // configRetryTimes counts only offline failures; the fourth one (value
                            // 4) stops retrying and gives up on the config.
                            recommendedAd.configRetryTimes = recommendedAd.configRetryTimes + 1;
                            if (recommendedAd.configRetryTimes > 3) {
                                if (retryConfigAds.contains(recommendedAd)) {
                                    retryConfigAds.remove(recommendedAd);
                                }
                                giveUpDownConfig(recommendedAd);
                            } else {
                                if (!retryConfigAds.contains(recommendedAd)) {
                                    retryConfigAds.add(recommendedAd);
                                }
                                scheduleNetworkCheck();
                            }
                            return;
                        }
                    }

                    // An online failure, or one without a context, is not retried: the ad leaves
                    // the retry list and its waiting requests may fail.
                    if (retryConfigAds.contains(recommendedAd)) {
                        retryConfigAds.remove(recommendedAd);
                    }
                    giveUpDownConfig(recommendedAd);
                }
            };

            HashMap<String, String> map = RequestParams.build(context, affkey);

            String stringBody = new UrlQuery().addParams((Map) map).toString();
            String body = UpDecode.encodeTextForString(stringBody, null);

            Logger.log("downloadGameConfig() down ad config  url: " + url, true);
            Logger.log("downloadGameConfig() down ad config body: " + body, true);
            Logger.log("downloadGameConfig() down ad config isOverseas: " + isOverseas, true);

            PlayableRequest request = new PlayableRequest(url);

            request.setBody(body);
            request.setListener(successListener);
            request.setErrorListener(failureListener);

            request.startRequest();
        }
    }

    /**
     * Queues one ad's resource archive, deduplicated by adId. A stale failed request with the same
     * url is dropped first. An ad with no tempPath (fillAdPaths skips names that are not plain) is
     * reported as failed at once.
     */
    private void downloadGameResource(PlayableRecommendedAd recommendedAd) {
        if (!downloadingAdIds.contains(recommendedAd.adId)) {
            downloadingAdIds.add(recommendedAd.adId);

            if (failedQuests.size() > 0) {
                ResQuest failedQuest = findQuestByUrl(recommendedAd.resourceUrl);
                if (failedQuest != null) {
                    failedQuests.remove(failedQuest);
                }
            }

            if (!TextUtils.isEmpty(recommendedAd.tempPath)) {
                String adName = recommendedAd.adName;
                // 无扩展名时默认使用 .zgp
                String fileName = adName.contains(".") ? adName : adName + ".zgp";
                // Example: adName "game" becomes "game.zgp" and "game.zip" stays as it is. A name
                // that still isn't a plain file name releases the id and queues nothing.
                if (!isPlainFileName(fileName)) {
                    downloadingAdIds.remove(recommendedAd.adId);
                    return;
                }
                ResQuest request = new ResQuest();
                request.url = recommendedAd.resourceUrl;
                // resourceSize is kept as a string on the ad and parsed to an int here.
                request.fileSize = Integer.parseInt(recommendedAd.resourceSize);
                request.savepath = recommendedAd.tempPath + File.separator + fileName;
                request.name = recommendedAd.adId;
                request.processCallback = downCallback;
                // The queue is started only if it is idle; a running queue takes the new request
                // in its turn.
                downQueue.addDownResQuest(request);
                if (!downQueue.isDowning()) {
                    downQueue.start();
                }
            } else {
                downloadingAdIds.remove(recommendedAd.adId);
                workHandler.obtainMessage(MSG_GAME_RESOURCE_DOWNLOAD_FAILED, recommendedAd.adId).sendToTarget();
            }
        }
    }

    /**
     * Carries the ad and its raw config text from the request listener to onConfigDownloaded.
     */
    private static final class AdConfigResponse {
        public PlayableRecommendedAd adInfo;
        public String response;
    }

    /**
     * Works on a copy of pendingAds, because takeGame2 and notifyLoadFailed remove entries from it
     * while the loop runs.
     */
    private void releaseEngine2(final int mode) {
        Logger.log("call notifyWaitingLoaderAfterReady(), notify: " + mode + ", size: " + pendingAds.size(), true);

        if (pendingAds.size() > 0) {
            List<AdRequest> requests = new ArrayList<AdRequest>(pendingAds);

            for (AdRequest adRequest : requests) {
                if (mode == AFTER_LOAD_RELEASE) {
                    if (hasReadyAdOfType(adRequest.adType)) {
                        takeGame2(adRequest);
                    }
                } else if (mode == AFTER_LOAD_RELEASE_FAILED) {
                    if (!hasReadyAdOfType(adRequest.adType)) {
                        if (isIdle()) {
                            notifyLoadFailed(adRequest);
                        }
                    } else {
                        takeGame2(adRequest);
                    }
                } else if (mode == AFTER_LOAD_IDLE) {
                    if (isIdle()) {
                        notifyLoadFailed(adRequest);
                    }
                }
            }
        }
    }

    /**
     * For each ad with a plain resource name, sets tempPath to "<temp dir>/<name>" and
     * resourcePath to the resource directory's entry for that name. Ads with other names keep
     * whatever paths they had.
     */
    private void fillAdPaths(PlayableRecommendedAdsConfig adConfig) {
        Context context = ContextHolder.getAppContext();
        if (context == null || adConfig == null || adConfig.ads == null || adConfig.ads.size() == 0) {
            return;
        }

        List<PlayableRecommendedAd> ads = adConfig.ads;

        for (int i = 0; i < ads.size(); i++) {
            PlayableRecommendedAd ad = ads.get(i);
            if (!isPlainFileName(ad.getResourceName())) {
                continue;
            }
            String tempPath = StoragePaths.getRecommendResourceFile(context, "temp") + File.separator;
            ad.tempPath = tempPath + ad.getResourceName();
            ad.resourcePath = StoragePaths.getRecommendResourceFile(context, ad.getResourceName());
        }
    }

    /**
     * Same path setup as fillAdPaths, for the models parsed from one ad's own config, checked per
     * model.
     */
    private void fillMetaPaths(MetaDataModel adConfig) {
        List<PlayableAdModel> ads = adConfig.ads;
        if (ads == null || ads.size() == 0) {
            return;
        }

        for (int i = 0; i < ads.size(); i++) {
            PlayableAdModel ad = ads.get(i);
            Context context = ContextHolder.getAppContext();
            if (context != null && isPlainFileName(ad.resourceName)) {
                ad.resourcePath = StoragePaths.getRecommendResourceFile(context, ad.resourceName);
                String tempPath = StoragePaths.getRecommendResourceFile(context, "temp") + File.separator;
                ad.tempPath = tempPath + ad.resourceName;
            }
        }
    }

    /**
     * True only when the ad's resource path exists and lists at least one entry. File.list returns
     * null for a plain file, so an unzipped directory is required.
     */
    private boolean hasResourceFiles(PlayableRecommendedAd ad) {
        Context context = ContextHolder.getAppContext();
        if (context != null) {
            File file = new File(StoragePaths.getRecommendResourceFile(context, ad.getResourceName()));
            if (file.exists()) {
                String[] list = file.list();
                return list != null && list.length > 0;
            }
        }
        return false;
    }

    /**
     * Counts an ad as having its own config when <adId>.json exists in the configs directory; the
     * file's content is not checked here.
     */
    private boolean isAdCached(PlayableRecommendedAd recommendedAd) {
        Context context = ContextHolder.getAppContext();

        if (context == null || !isPlainFileName(recommendedAd.adId + ".json")) {
            return false;
        }

        File config = new File(StoragePaths.getRecommendConfigsFile(context, recommendedAd.adId + ".json"));

        return config.exists();
    }

    /**
     * Removes every waiting request with the same adType and userId, not only the given instance.
     */
    private void removeWaitingAds(AdRequest request) {
        if (pendingAds.size() > 0) {
            List<AdRequest> requests = new ArrayList<AdRequest>();
            for (AdRequest check : pendingAds) {
                if (check.adType == request.adType && check.userId.equals(request.userId)) {
                    requests.add(check);
                }
            }

            if (requests.size() > 0) {
                pendingAds.removeAll(requests);
            }
        }
    }

    /**
     * Empties the offline retry list; called on a new ad list and on stop.
     */
    private void clearRetryAds() {
        if (retryConfigAds != null && retryConfigAds.size() > 0) {
            retryConfigAds.clear();
        }
    }

    /**
     * Retries the load through executeReload and sends the config-failure analytics event only the
     * first time.
     */
    private void executeRecommendedConfigLoadFailed() {
        Logger.log("call executeRecommendedConfigLoadFailed() tracefail: " + traceFailed, true);
        executeReload();
        if (!traceFailed) {
            traceFailed = true;
            Context context = ContextHolder.getAppContext();
            if (context != null) {
                AdAnalytics.trackConfigFailed(context, "");
            }
        }
    }

    /**
     * Copies and clears the retry list so that a failure during these requests can add the ad
     * back.
     */
    private void executeRetryGameConfig() {
        if (retryConfigAds != null && retryConfigAds.size() > 0) {
            ArrayList<PlayableRecommendedAd> ads = new ArrayList<PlayableRecommendedAd>(retryConfigAds);
            retryConfigAds.clear();

            for (PlayableRecommendedAd config : ads) {
                if (!isAdCached(config)) {
                    downloadGameConfig(config);
                }
            }

        }
    }

    /**
     * Runs 10 s after an offline failure. If the network is still down, requests with a ready ad
     * are served, and every remaining waiting request fails and is cleared.
     */
    private void executeCheckNetwork() {
        Logger.log("call executeCheckNetwork()  ", true);

        Context context = ContextHolder.getAppContext();
        if (context != null && !Util.isNetworkAvailable(context)) {
            releaseEngine2(AFTER_LOAD_RELEASE);
            Logger.log("call executeCheckNetwork()  left failed call size: " + pendingAds.size(), true);
            if (pendingAds.size() > 0) {
                List<AdRequest> adRequests = new ArrayList<AdRequest>(pendingAds);
                for (AdRequest request : adRequests) {
                    notifyLoadFailed(request);
                }

                if (pendingAds.size() > 0) {
                    pendingAds.clear();
                }
            }
        }
    }

    /**
     * Uses List.contains, so duplicates here depend on AdRequest equality; callers check
     * containsWaitingAd first, which matches on type and user.
     */
    private void addWaitingAd(AdRequest request) {
        if (pendingAds != null && !pendingAds.contains(request)) {
            pendingAds.add(request);
        }
    }

    private boolean containsWaitingAd(AdRequest request) {
        if (pendingAds != null) {
            Iterator<AdRequest> iter = pendingAds.iterator();
            while (iter.hasNext()) {
                AdRequest adRequest = iter.next();
                if (adRequest.adType == request.adType && adRequest.userId.equals(request.userId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True if any listed ad matches the type and has both its own config file and its unzipped
     * resource; false while adConfig is null.
     */
    boolean hasReadyAdOfType(int type) {
        if (adConfig != null) {
            List<PlayableRecommendedAd> ads = adConfig.ads;

            if (ads != null && ads.size() > 0) {
                for (int i = 0; i < ads.size(); i++) {
                    PlayableRecommendedAd ad = ads.get(i);
                    boolean hasConfig = isAdTypeMatch(ad.adType, type);
                    boolean hasAd = isAdCached(ad);
                    boolean hasResource = hasResourceFiles(ad);

                    if (hasConfig && hasAd && hasResource) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * @param adResourceType  广告资源类型
     * @param adRequestedType 广告播放类型
     * @return true 符合资源类型和播放类型的一致
     */
    private boolean isAdTypeMatchReverse(int adResourceType, int adRequestedType) {
        // Only two pairs match: requested type 4 with resource type 2, and requested type 3 with
        // resource type 1. For example (2, 4) is true and (3, 3) is false.
        return (adRequestedType == 4 && adResourceType == 2)
                || (adRequestedType == 3 && adResourceType == 1);
    }

    // 资源类型 3 可用于任何播放类型
    private boolean isAdTypeMatch(int adResourceType, int adRequestedType) {
        // Examples: (3, 4) true, (2, 4) true, (1, 4) false.
        return adResourceType == 3
                || (adRequestedType == 4 && adResourceType == 2)
                || (adRequestedType == 3 && adResourceType == 1);
    }

    /**
     * True when an ad list is loaded, non-empty and younger than its ttl, and an application
     * context exists; ad files are not checked.
     */
    public boolean isValid() {
        if (adConfig == null || adConfig.ads == null || adConfig.ads.size() == 0) {
            return false;
        } else {
            Context context = ContextHolder.getAppContext();
            return context != null && elapsedSeconds(adConfig.createTime) <= adConfig.ttl;
        }
    }

    /**
     * Queued work is dropped first, so MSG_STOP_ENGINE is the next message the worker thread
     * handles.
     */
    public void stop() {
        workHandler.removeCallbacksAndMessages(null);
        workHandler.obtainMessage(MSG_STOP_ENGINE).sendToTarget();
    }

    /**
     * Wraps the arguments in an AdRequest and hands it to the worker thread; the result arrives
     * later as what 1 or what 2.
     */
    void requestAd(String userId, int type, boolean callback) {
        AdRequest holder = new AdRequest();
        holder.userId = userId;
        holder.adType = type;
        holder.needCallback = callback;
        workHandler.obtainMessage(MSG_GET_AD, holder).sendToTarget();
    }

    /**
     * Raises the play count on the worker thread, so it does not race with takeGame2 reading it.
     */
    void onAdPlayed(String scriptName) {
        workHandler.obtainMessage(MSG_UPDATE_GAME_PLAY_TIMES, scriptName).sendToTarget();
    }

    /**
     * Holds the engine weakly, so queued messages don't keep it reachable; messages that arrive
     * after it is gone or released are ignored.
     */
    private static final class EngineHandler extends Handler {
        private WeakReference<RecommendAdEngine> engineRef;

        EngineHandler(final Looper looper, final RecommendAdEngine engine) {
            super(looper);
            engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (engineRef == null) {
                return;
            }

            final RecommendAdEngine engine = engineRef.get();

            if (engine == null) {
                return;
            }

            // Every exception a handler method throws is caught here. Only messages carrying an
            // AdRequest (MSG_GET_AD) turn it into a failure result, and all others are dropped
            // silently.
            try {
                switch (msg.what) {
                    case MSG_LOAD:
                        engine.executeLoad();
                        break;
                    case MSG_DOWNLOAD_CONFIG_FAILED:
                        engine.executeRecommendedConfigLoadFailed();
                        break;
                    case MSG_PARSE_CONFIG:
                        engine.parseRecommendConfig(msg.obj.toString());
                        break;
                    case MSG_SETUP_CONFIG:
                        engine.handleConfig((PlayableRecommendedAdsConfig) msg.obj);
                        break;
                    case MSG_GET_AD:
                        engine.executeTakeAd((AdRequest) msg.obj);
                        break;
                    case MSG_STOP_ENGINE:
                        engine.releaseEngine();
                        break;
                    case MSG_DOWNLOAD_GAME_CONFIG_SUCCESS:
                        engine.onConfigDownloaded((AdConfigResponse) msg.obj);
                        break;
                    case MSG_GAME_RESOURCE_DOWNLOAD_SUCCESS:
                        engine.cacheResource(msg.obj);
                        break;
                    case MSG_GAME_RESOURCE_DOWNLOAD_FAILED:
                        engine.executeGameResourceDownloadFailed(msg.obj.toString());
                        break;
                    case MSG_RELOAD:
                        Logger.log("call handleMessage() in handler: ", true);
                        engine.executeReload();
                        break;
                    case MSG_UPDATE_GAME_PLAY_TIMES:
                        engine.updatePlayedTimes(msg.obj.toString());
                        break;
                    case MSG_RETRY_GAMECONFIG:
                        engine.executeRetryGameConfig();
                        break;
                    case MSG_CHECK_NET:
                        engine.executeCheckNetwork();
                        break;
                    default:
                        break;
                }
            } catch (final Throwable ignored) {
                // 请求处理出错时回调失败
                if (msg.obj instanceof AdRequest) {
                    engine.notifyLoadFailed((AdRequest) msg.obj);
                }
            }

        }

        /**
         * Drops all queued messages and the engine reference; called from releaseEngine during
         * stop.
         */
        public void release() {
            removeCallbacksAndMessages(null);
            engineRef.clear();
        }
    }

}
