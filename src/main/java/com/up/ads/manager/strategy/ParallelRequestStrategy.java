/*
 * Keeps ads for one ad slot cached by loading several network configs at once, and on request
 * hands back one ready adapter. setConfigItem must run first, because load, preload, fillUp and
 * peek all use configItem. It splits the slot's config list at the split index into a loading
 * queue and a waiting queue. preload and load schedule one shared preload task, which runs fillUp
 * to hand each loading-queue config to LoadManager. The LoadCallback then reacts to load, bid and
 * error events: it refills from the waiting queue, retries with counted attempts, and starts
 * bidding or auction requests whose results land in biddingIds and serverRequestIds. peek checks
 * those lists, then the requested platform and then config order to pick a valid cached adapter,
 * and doAfterAdapterShowed drops the adapter once it has been shown.
 */
package com.up.ads.manager.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.CallAuctionListener;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.config.SceneConfigItem;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.manager.load.LoadManager;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.request.AuctionRequester;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同时多联盟并发请求
 */
public class ParallelRequestStrategy implements RequestStrategy {

    /**
     * Static, so it is shared by every instance of this strategy. It is raised for each config
     * started in a staggered fillUp pass and for each retry, and lowered (never below zero) on
     * each load or error result. Above 10 it lengthens the stagger sleep in fillUp.
     */
    private static int pendingLoadCount = 0;
    /**
     * Static singleton reference; several methods fetch it again if they find it null.
     */
    private static LoadManager loadManager = LoadManager.getInstance();
    private AdConfigItem configItem;
    private Runnable preloadTask;

    /**
     * Negative puts every config in the loading queue, zero puts none, and a positive N loads the
     * first N and parks the rest in the waiting queue. handleError only refills from the waiting
     * queue when this is positive.
     */
    private int splitIndex; // 联盟分割索引

    /**
     * Set from configItem.getAdConfigs() in setConfigItem. hasAffInfo scans it to drop callbacks
     * for configs no longer in the slot, and peek's last two tiers walk it in order.
     */
    private ArrayList<AdConfig2> affInfoList = new ArrayList<AdConfig2>(); // 需要缓存的联盟集合
    /**
     * fillUp copies it and handleError appends to it, each inside a synchronized block on this
     * list.
     */
    private ArrayList<AdConfig2> loadingQueue = new ArrayList<AdConfig2>(); // 正在加载的联盟集合
    /**
     * Holds configs at or past splitIndex. Each time a loading config fails on its first attempt,
     * the head of this list is moved into the loading queue and loaded.
     */
    private ArrayList<AdConfig2> waitingQueue = new ArrayList<AdConfig2>(); // 等待更新的联盟集合
    /**
     * Number of retries already scheduled, per unique key. A missing key counts as zero, and the
     * entry is removed when that key loads successfully.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<String, Integer>(); // 失败重试总次数
    /**
     * Written on a load-pool thread and read in fillUp on the caller's thread. It drives the
     * one-minute guard for reward video.
     */
    private volatile long lastFillUpTime; // 上次缓存广告的时间
    /**
     * Unique keys in the order the bidding server returned them. Each response replaces the whole
     * list, and peek tries these keys before any other tier.
     */
    private ArrayList<String> biddingIds = new ArrayList<String>(); // 竞价集合
    /**
     * Request ids whose adapter reported a successful auction call, kept without duplicates. An id
     * is removed when its ad is shown, or when peek finds no cached adapter for it.
     */
    private ArrayList<String> auctionSuccessIds = new ArrayList<String>(); // 竞价成功集合
    /**
     * Request ids in the order the auction server ranked them, or single ids appended while fewer
     * than two adapters were ready. peek only uses this list when it holds more than one id.
     */
    private ArrayList<String> serverRequestIds = new ArrayList<String>(); // 服务器竞价集合

    /**
     * Single instance built in the constructor and passed to every LoadManager.load call, so all
     * load results for this slot come back through it.
     */
    private LoadCallback loadCallback;
    /**
     * Created on first registration and then attached to every adapter, so it keeps the context
     * from that first call.
     */
    private CallAuctionListener auctionListener;

    /**
     * UPAdsSdk.getContext() must be non-null here, since getApplicationContext is called on it.
     * configItem is still null when the constructor returns, so setConfigItem has to be called
     * before load, preload or peek.
     */
    public ParallelRequestStrategy() {
        // 对loadcallback以及任务进行初始化配置
        if (null == loadCallback) {
            // The application context is captured by the callback closures and reused for every
            // later load, refill and retry.
            initLoadCallback(UPAdsSdk.getContext().getApplicationContext());
        }

        if (null == preloadTask) {
            initPreloadTask();
        }
    }

    // 缓存联盟数据
    private void fillUp(final Context context) {
        // Runs its guards on the calling thread: null context, no network, wifi-only slot off
        // wifi, and reward video started within the last 60 seconds. The actual loading then runs
        // on the load thread pool.
        LogHelper.logInfo(configItem.getTag() + ": fillup is called");
        try {
            // context为空
            if (null == context) {
                LogHelper.warn(configItem.getTag() + ": fillup context is null");
                return;
            }
            // 无网络
            if (!Util.isNetworkAvailable(context)) {
                LogHelper.warn(configItem.getTag() + ": fillup network invalid, return");
                return;
            }
            // 只有wifi加载的限制
            String netType = DeviceInfoHelper.getNetWorkType(UPAdsSdk.getContext());
            LogHelper.logInfo(configItem.getTag() + ": only_wifi：" + configItem.isOnlyWifi() + "，netType: " + netType);
            // Any network type other than the exact string "wifi" stops a wifi-only slot.
            if (configItem.isOnlyWifi() && !netType.equals("wifi")) {
                LogHelper.warn(configItem.getTag() + ": not wifi, return");
                return;
            }

            // 激励视频one minute protect
            if (configItem.getType().equals(AdType.REWARDVIDEO) && System.currentTimeMillis() - lastFillUpTime <= 60 * 1000L) {
                // lastFillUpTime is only stamped when a pass starts with a non-empty loading
                // queue, so an empty pass does not start the one-minute window.
                LogHelper.warn(configItem.getTag() + ": fillup too frequently, return");
                return;
            }

            // 拷贝一份正在加载的联盟
            Helper.runInLoadThreadPool(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<AdConfig2> copyList;
                    // The copy is taken under the lock so handleError can append while this loop
                    // runs. Configs it promotes mid-pass are loaded by handleError itself, not by
                    // this pass.
                    synchronized (loadingQueue) {
                        copyList = new ArrayList<AdConfig2>(loadingQueue);
                    }
                    if (null != copyList && !copyList.isEmpty()) {
                        LogHelper.logInfo(configItem.getTag() + ": 开始请求联盟广告，位于加载队列中的联盟数: " + copyList.size());
                        // Stamped before any load starts, so a second reward video fillUp within
                        // 60 seconds returns early even while this pass is still sleeping.
                        lastFillUpTime = System.currentTimeMillis();
                        for (int i = 0; i < copyList.size(); i++) {
                            AdConfig2 adConfig = copyList.get(i);
                            loadAffInfo(context, adConfig);
                            // With staggered loading off, or for the boot scene, configs are
                            // started back to back. Otherwise the thread sleeps after each one,
                            // including after the last.
                            if (!OnlineConfig.getInstance().staggeredLoad || isBootConfig()) {
                                continue;
                            } else {
                                try {
                                    pendingLoadCount++;
                                    long t = 0L;
                                    // Sleep is 600 ms plus 100 ms per position, plus ((pending -
                                    // 10) / 5 + 0.2) seconds once more than 10 loads are pending.
                                    // For example, i = 2 with 15 pending gives 800 + 1200 = 2000
                                    // ms.
                                    t += 100 * i + 600;
                                    int base = 10;
                                    if (pendingLoadCount > base) {
                                        t += (int) (((pendingLoadCount - base) / 5.f + 0.2f) * 1000);
                                    }
                                    LogHelper.logInfo("xxxx ===: M " + pendingLoadCount + ", T[" + (i + 1) + "]=" + t);
                                    // Blocks this load-pool thread; an interrupt or any other
                                    // throwable is swallowed and the loop goes on.
                                    Thread.sleep(t);
                                } catch (Throwable t) {
                                }
                            }
                        }
                    }
                }
            });

        } catch (Throwable e) {
            // Only errors thrown before the task is queued reach here; they are logged and
            // reported through tracking.
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy fillup: " + e.getMessage());
        }
    }

    // 注册竞价监听
    private void registerAuctionListener(final Context context, final BaseAdAdapter adapter) {
        // The context passed to the first call is the one every later auction success uses.
        if (null == auctionListener) {
            auctionListener = new CallAuctionListener() {
                @Override
                public void onFail(String requestId, BaseAdAdapter adAdapter) {
                    // Failures are only logged; no list is changed.
                    LogHelper.warn(configItem.getTag() + " callAuction fail: platform: " + adAdapter.getType() + " requestId: " + requestId);
                }

                @Override
                public void onSuccess(String requestId, BaseAdAdapter adAdapter) {
                    onAuctionSuccess(context, adAdapter, requestId);
                }
            };
        }
        adapter.addCallAuctionListener(auctionListener);
    }

    // 请求服务器竞价，如果当前有两个或者两个以上在准备就绪状态才请求
    private void onAuctionSuccess(final Context context, final BaseAdAdapter adapter, final String requestId) {
        // Posted to the work thread after getWorkDelay. It records the request id once, gathers
        // the request ids of this slot's cached adapters that have also succeeded, and asks the
        // server to rank them only when there are at least two.
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {

                    LogHelper.logInfo(configItem.getTag() + " callAuction success: platform: " + adapter.getType() + " requestId: " + requestId);

                    // A repeated success for the same request id is ignored.
                    if (auctionSuccessIds.contains(requestId)) {
                        return;
                    } else {
                        auctionSuccessIds.add(requestId);
                    }

                    ArrayList<String> tmpPreloadedIds = new ArrayList<String>();
                    ArrayList<AdConfig2> adConfigs = configItem.getAdConfigs();
                    for (AdConfig2 adConfig : adConfigs) {
                        BaseAdAdapter tmp = loadManager.getAdapter(adConfig.getUniqueKey());
                        // An adapter whose current request id has not reported success is left
                        // out, for example one that has reloaded under a new id.
                        if (null != tmp && auctionSuccessIds.contains(tmp.getRequestId())) {
                            tmpPreloadedIds.add(tmp.getRequestId());
                        }
                    }


                    // Example: adapter A succeeds first, so the list is [A] and A is appended to
                    // serverRequestIds. When B then succeeds, the list is [A, B] and both ids go
                    // to the server for ranking.
                    if (tmpPreloadedIds.size() <= 1) {
                        // 当前只有1或者无数据，不请求服务器竞价
                        serverRequestIds.add(requestId);
                        return;
                    } else {
                        // 当前有多个数据就绪，请求服务器竞价
                        AuctionRequester.callAuction(context, tmpPreloadedIds, new Callback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The callback data is cast straight to String.
                                String info = (String) data;
                                handleResponse(info);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                // On failure serverRequestIds keeps whatever it held before.
                                LogHelper.logInfo(configItem.getTag() + ": HttpRequest.callAuction on failed ");
                            }

                            private void handleResponse(String info) {
                                LogHelper.logInfo(configItem.getTag() + ": HttpRequest.callAuction on success ");
                                try {
                                    // An empty body leaves serverRequestIds unchanged.
                                    if (TextUtils.isEmpty(info)) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(info);
                                    // Expects an object whose "d" array lists request ids in
                                    // ranked order. org.json throws if "d" is missing, and the
                                    // catch below then leaves the list unchanged.
                                    JSONArray array = jsonObject.getJSONArray("d");
                                    if (null == array || array.length() == 0) {
                                        serverRequestIds.clear();
                                        return;
                                    }
                                    // The ranking replaces the list and empty ids are skipped. A
                                    // non-string entry throws ClassCastException, leaving only the
                                    // ids added before it.
                                    serverRequestIds.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        String requestId = (String) array.get(i);
                                        if (!TextUtils.isEmpty(requestId)) {
                                            serverRequestIds.add(requestId);
                                        }
                                    }

                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                } catch (Throwable e) {
                    // 竞价出现问题，直接返回
                }
            }
        }, SettingsManager.getInstance().getWorkDelay());
    }

    // 缓存联盟数据
    private void loadAffInfo(Context context, AdConfig2 adConfig) {
        // Returns quietly on a null config or no network, and swallows anything thrown. Results
        // come back through the shared loadCallback, not through a return value.
        try {
            if (null == adConfig) {
                return;
            }

            if (!Util.isNetworkAvailable(context)) {
                return;
            }

            // Re-fetches the singleton if the static reference is null.
            if (null == loadManager) {
                loadManager = LoadManager.getInstance();
            }

            LogHelper.logDebug(configItem.getTag() + ": AffInfo is: " + adConfig);
            // Every load for this slot passes the same configItem and callback, so results are
            // matched back by the AdConfig2 they carry.
            loadManager.load(context, configItem, adConfig, loadCallback);

        } catch (Throwable e) {

        }

    }

    /**
     * 判断该联盟数据是否存在
     */
    private boolean hasAffInfo(String key) {
        // Linear scan by unique key over the slot's current configs. Load and error callbacks use
        // it to ignore configs that a later setConfigItem removed.
        if (affInfoList != null) {
            for (AdConfig2 config : affInfoList) {
                if (config.getUniqueKey().equals(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 初始化LoadCallback
     */
    private void initLoadCallback(final Context context) {
        // Each event casts its object to AdConfig2. Success is handled on the callback's own
        // thread, while errors and bids are posted to the work thread.
        loadCallback = new LoadCallback() {
            @Override
            public void onLoaded(Object o) {
                handleLoaded((AdConfig2) o);
            }

            @Override
            public void onBidded(Object o, double bidPrice) {
                handleBidded((AdConfig2) o, bidPrice);
            }

            @Override
            public void onError(Object o, String err) {
                handleError((AdConfig2) o, err);
            }

            // Does nothing unless bidding is enabled online; otherwise it posts a server bidding
            // request after getBidDelay.
            private void handleBidded(final AdConfig2 adConfig, final double bidPrice) {
                if (OnlineConfig.getInstance().biddingEnabled) {
                    // 竞价
                    long delay = SettingsManager.getInstance().getBidDelay();
                    Helper.runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (null == loadManager) {
                                    loadManager = LoadManager.getInstance();
                                }
                                // Types other than reward video and interstitial send an empty ad
                                // type.
                                String adType = "";
                                if (configItem.getType().equals(AdType.REWARDVIDEO)) {
                                    adType = "rewarded";
                                }
                                if (configItem.getType().equals(AdType.INTERSTITIAL)) {
                                    adType = "interstitial";
                                }

                                Map<String, BaseAdAdapter> tmpMap = loadManager.getAdapterMap();
                                JSONArray array = new JSONArray();
                                // Sends one entry per loading-queue config. Only the config that
                                // just bid carries its price; the others send -1.0, with is_ready
                                // telling whether LoadManager holds a valid adapter for them.
                                for (AdConfig2 ac : loadingQueue) {
                                    BaseAdAdapter adapter = tmpMap.get(ac.getUniqueKey());
                                    boolean isReady = (null != adapter && adapter.isValid());
                                    double price = -1.0;
                                    if (ac.getUniqueKey().equals(adConfig.getUniqueKey())) {
                                        price = bidPrice;
                                    }

                                    JSONObject obj = new JSONObject();
                                    obj.put("__aff_info", ac.description);
                                    obj.put("is_ready", isReady);
                                    obj.put("price", price);
                                    obj.put("ad_token", ac.getUniqueKey());
                                    array.put(obj);
                                }

                                AuctionRequester.newBiddingFromServer(adType, array.toString(), new Callback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        String info = (String) data;
                                        handleResponse(info);
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        LogHelper.warn(configItem.getTag() + ": HttpRequest.newBiddingFromServer failed: " + (e == null ? "" : e.getMessage()));
                                        // A failed or unreadable response marks the config that
                                        // just bid as not ready.
                                        loadManager.setReady(adConfig.getUniqueKey(), false);
                                    }

                                    private void handleResponse(String info) {
                                        LogHelper.logInfo(configItem.getTag() + ": HttpRequest.newBiddingFromServer on success data is " + info);
                                        try {
                                            // The list is cleared before parsing, so a malformed
                                            // response leaves it empty or partial and then goes
                                            // through onFailed.
                                            biddingIds.clear();
                                            JSONArray array = new JSONArray(info);
                                            for (int i = 0; i < array.length(); i++) {
                                                String key = array.getString(i);
                                                biddingIds.add(key);
                                            }

                                            if (null == biddingIds || biddingIds.isEmpty()) {
                                                return;
                                            }

                                            // Only the first key counts. If it is the config that
                                            // just bid, that config is marked ready; otherwise the
                                            // first key is marked not ready, and the bidding
                                            // config's flag stays as it was.
                                            String key = biddingIds.get(0);
                                            if (!key.equals(adConfig.getUniqueKey())) {
                                                loadManager.setReady(key, false);
                                            } else {
                                                loadManager.setReady(key, true);
                                            }
                                        } catch (Throwable t) {
                                            onFailed(new Exception(t.getMessage()));
                                        }
                                    }
                                });
                            } catch (Throwable t) {

                            }
                        }
                    }, delay);
                }
            }

            // Runs on the callback's thread. It drops configs no longer in the slot and treats a
            // missing adapter as an error. Otherwise it lowers the pending count, clears retries,
            // and may register for auction before launching the ad check.
            private void handleLoaded(AdConfig2 adConfig) {
                try {
                    final String key = adConfig.getUniqueKey();
                    if (!hasAffInfo(key)) {
                        LogHelper.logInfo(key + " has been removed from config");
                        return;
                    }

                    final BaseAdAdapter adAdapter = LoadManager.getInstance().getAdapter(key);
                    if (null == adAdapter) {
                        // Passing the error through handleError gives a missing adapter the refill
                        // and retry path. Its message is not the factory-null marker, so it is
                        // retried.
                        handleError(adConfig, key + " from loaded map is null");
                        return;
                    }

                    if (pendingLoadCount > 0) {
                        pendingLoadCount--;
                    }

                    LogHelper.logDebug(configItem.getTag() + ": LoadCallback: " + key + " onLoaded，加载成功");
                    // After a success, this key's next failure counts as a first failure again and
                    // can pull another config from the waiting queue.
                    retryCounts.remove(key);

                    // 服务器竞价当前只支持激励视频和插屏
                    boolean auctionOpen = false;
                    // Auction needs both the switch and the enabled flag for the slot's type, and
                    // only reward video and interstitial qualify; peek uses the same test.
                    if ((configItem.getType().equals(AdType.REWARDVIDEO) && OnlineConfig.getInstance().rewardedAuctionSwitch && OnlineConfig.getInstance().rewardedAuctionEnabled)
                            || (configItem.getType().equals(AdType.INTERSTITIAL) && OnlineConfig.getInstance().interstitialAuctionSwitch && OnlineConfig.getInstance().interstitialAuctionEnabled)) {
                        auctionOpen = true;
                    }


                    // Adapters that do not support preload never join the auction.
                    if (auctionOpen && adAdapter.supportsPreload()) {
                        registerAuctionListener(context, adAdapter);
                    }

                    adAdapter.launchAdCheck(adAdapter.getAdObject());

                } catch (Throwable e) {
                    LogHelper.error(e.getMessage());
                    TrackingHelper.build().error("ParallelRequestStrategy loadAd onLoaded: " + e.getMessage());
                }

            }

            // Posted to the work thread. The key must still be in the slot before anything
            // changes.
            private void handleError(final AdConfig2 adConfig, final String err) {
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String key = adConfig.getUniqueKey();
                            if (!hasAffInfo(key)) {
                                LogHelper.logInfo("the key " + key + " has be removed.");
                                return;
                            }

                            if (pendingLoadCount > 0) {
                                pendingLoadCount--;
                            }

                            // True when no retry has been scheduled yet for this key, or its count
                            // is zero.
                            boolean retryFirst = !retryCounts.containsKey(key) || retryCounts.get(key) == 0;

                            // Example: split 2 with [A, B, C, D] loads A and B and parks C and D.
                            // A's first failure moves C into the loading queue and starts it. A's
                            // later failures, after its count rises, pull nothing more.
                            if (splitIndex > 0 && retryFirst && null != waitingQueue && !waitingQueue.isEmpty()) {
                                // 当前联盟加载失败，从等待队列补充一个联盟进行加载
                                final AdConfig2 item = waitingQueue.get(0);
                                if (null != item) {
                                    synchronized (loadingQueue) {
                                        loadingQueue.add(item);
                                    }
                                    waitingQueue.remove(0);
                                    Helper.runInLoadThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadAffInfo(context, item);
                                        }

                                    });
                                }
                            }

                            // The factory-null error is not retried; every other error goes
                            // through retryLoad.
                            if (!err.equals("adapter_factory_return_null")) {
                                retryLoad(context, adConfig);
                            }
                        } catch (Throwable e) {
                            LogHelper.error(e.getMessage());
                            TrackingHelper.build().error("ParallelRequestStrategy loadAd onError: " + e.getMessage());
                        }

                    }
                });

            }

        };
    }

    /**
     * 重试加载
     */
    private void retryLoad(final Context context, final AdConfig2 adConfig) {
        // Schedules at most one retry per call, after getRetryInterval for the current count. If
        // the network is down when the delay ends, nothing happens and the count stays as it was.
        // With getRetryCount of 3, retries run at counts 0, 1 and 2, then stop.
        final String key = adConfig.getUniqueKey();
        int retryCount = SettingsManager.getInstance().getRetryCount();
        int curRetryTimes = 0;
        if (null != retryCounts.get(key)) {
            curRetryTimes = retryCounts.get(key);
        }
        if (curRetryTimes < retryCount) {
            long retryInterval = SettingsManager.getInstance().getRetryInterval(curRetryTimes);
            LogHelper.logDebug(key + ": " + retryInterval + "ms后重试");
            final int finalRetryTimes = curRetryTimes;
            Helper.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.isNetworkAvailable(context)) {
                        // The count is raised before loading, so a failure from this attempt reads
                        // the new value.
                        retryCounts.put(key, finalRetryTimes + 1);
                        LogHelper.logDebug(key + ": 重试开始");
                        Helper.runInLoadThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                loadAffInfo(context, adConfig);
                                // Raised after the load call, whether or not staggered loading is
                                // on.
                                pendingLoadCount++;
                            }
                        });
                    }
                }
            }, retryInterval);
        }
    }

    /**
     * One Runnable is reused so removeOnWorkThread can cancel a pending run before it is posted
     * again. It always uses the SDK context, not the caller's.
     */
    private void initPreloadTask() {
        if (null == preloadTask) {
            preloadTask = new Runnable() {
                @Override
                public void run() {
                    fillUp(UPAdsSdk.getContext());
                }
            };
        }
    }

    /**
     * True only for a SceneConfigItem whose scene is "boot"; such slots skip staggering in both
     * preload and fillUp.
     */
    private boolean isBootConfig() {
        return null != configItem && configItem instanceof SceneConfigItem
                && ((SceneConfigItem) configItem).getScene().equals("boot");
    }

    /**
     * On the work thread, removes the shown adapter from LoadManager's cache by unique key. It
     * also drops its request id from both auction lists so peek cannot return it again. It does
     * not start a new load itself.
     */
    @Override
    public void doAfterAdapterShowed(final BaseAdAdapter adapter, final String requestId) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // 移除该播放过的广告
                if (null != adapter && null != adapter.getAdConfig() && null != adapter.getAdConfig().getUniqueKey()) {
                    LoadManager.getInstance().removeAdapter(adapter.getAdConfig().getUniqueKey());
                }

                // 移除竞价成功列表和服务器竞价列表数据
                if (null != adapter && !TextUtils.isEmpty(requestId)) {
                    if (!auctionSuccessIds.isEmpty()) {
                        auctionSuccessIds.remove(requestId);
                    }

                    if (!serverRequestIds.isEmpty()) {
                        serverRequestIds.remove(requestId);
                    }
                }
            }
        });
    }

    /**
     * Collects the platform names of this slot's configs that have a valid cached adapter; configs
     * sharing a platform collapse into one entry.
     */
    @Override
    public HashSet getReadyAffNames() {
        ArrayList<AdConfig2> tmpList = configItem.getAdConfigs();
        HashSet<String> hashSet = new HashSet<String>();
        for (AdConfig2 adConfig2 : tmpList) {
            BaseAdAdapter adAdapter = loadManager.getAdapter(adConfig2.getUniqueKey());
            if (null != adAdapter && adAdapter.isValid()) {
                hashSet.add(adConfig2.platform);
            }
        }
        return hashSet;
    }

    /**
     * Cancels any pending, possibly delayed, preload run and posts it again with no delay.
     */
    @Override
    public void load(Context context) {
        LogHelper.logInfo("ParallelRequestStrategy load is called: " + configItem.getTag());
        if (null == preloadTask) {
            initPreloadTask();
        }
        Helper.removeOnWorkThread(preloadTask);
        Helper.runOnWorkThread(preloadTask);
    }

    /**
     * Tries four tiers in turn, each only while no adapter is found: bidding order, server auction
     * ranking, configs of the named platform, then config order. Invalid adapters met along the
     * way are removed from the map from getAdapterMap. Each tier has its own catch that resets the
     * result, so a failure falls through to the next tier.
     */
    @Override
    public BaseAdAdapter peek(Context context, String toNetName, boolean isReschedule) {
        LogHelper.logInfo(configItem.getTag() + ": ParallelRequestStrategy peek platform: " + toNetName);
        BaseAdAdapter adapter = null;
        if (null == loadManager) {
            loadManager = LoadManager.getInstance();
        }
        Map<String, BaseAdAdapter> tmpMap = loadManager.getAdapterMap();

        try {
            // An empty cache returns null at once, but the finally block still reschedules
            // preloading.
            if (null == tmpMap || tmpMap.isEmpty()) {
                return adapter;
            }

            // 优先采取多联盟竞价成功业务逻辑
            try {
                // Walks a copy of biddingIds, so a bidding response arriving meanwhile cannot
                // disturb the loop.
                if (OnlineConfig.getInstance().biddingEnabled && null == adapter) {
                    LogHelper.logInfo(configItem.getTag() + " peek, 根据bidding_list配置排序开始");
                    ArrayList<String> tmpBidding = new ArrayList<String>(biddingIds);
                    if (null != tmpBidding && !tmpBidding.isEmpty()) {
                        for (String key : tmpBidding) {
                            adapter = tmpMap.get(key);
                            if (null != adapter) {
                                // 判断当前联盟是否还是在准备就绪状态，如果存活
                                if (adapter.isValid()) {
                                    adapter.restoreForPreload();
                                    break;
                                } else {
                                    // 失效的广告从缓存中移除
                                    tmpMap.remove(key);
                                    // Reset so that the next key, or the next tier, is tried.
                                    adapter = null;
                                }
                            }
                        }
                    }
                    if (null != adapter) {
                        // The position marks the winning tier: 4 for bidding, 1 for auction, 2 for
                        // the named platform, 3 for config order.
                        adapter.setPosition(4);
                        LogHelper.logInfo(configItem.getTag() + " peek, 根据bidding_list结果排序成功");
                    }
                }
            } catch (Throwable e) {
                adapter = null;
            }

            // 采取根据call_auction逻辑，优先级次高于show_order，affinfo_list
            try {
                if (null == adapter) {
                    boolean auctionOpen = false;
                    if ((configItem.getType().equals(AdType.REWARDVIDEO) && OnlineConfig.getInstance().rewardedAuctionSwitch && OnlineConfig.getInstance().rewardedAuctionEnabled)
                            || (configItem.getType().equals(AdType.INTERSTITIAL) && OnlineConfig.getInstance().interstitialAuctionSwitch && OnlineConfig.getInstance().interstitialAuctionEnabled)) {
                        auctionOpen = true;
                    }

                    LogHelper.logInfo(configItem.getTag() + " peek, auctionOpen is " + auctionOpen + ", mServerReqIds.size is " + serverRequestIds.size());

                    // Requires at least two ranked ids; one id means no real ranking was done.
                    if (auctionOpen && !serverRequestIds.isEmpty() && serverRequestIds.size() > 1) {
                        LogHelper.logInfo(configItem.getTag() + " peek, 根据call_auction结果排序开始");
                        final ArrayList<String> tmpList = new ArrayList<String>(serverRequestIds);
                        for (String mIdFromServer : tmpList) {
                            if (null == adapter) {
                                // Stops at the first adapter whose request id matches. A valid one
                                // is taken, and an invalid one is removed from the cache before
                                // breaking out.
                                for (Iterator<String> it = tmpMap.keySet().iterator(); it.hasNext(); ) {
                                    String key = it.next();
                                    BaseAdAdapter tmpAdapter = tmpMap.get(key);
                                    if (null != tmpAdapter && tmpAdapter.getRequestId().equals(mIdFromServer)) {
                                        if (tmpAdapter.isValid()) {
                                            adapter = tmpAdapter;
                                            adapter.restoreForPreload();
                                            break;
                                        } else {
                                            tmpMap.remove(key);
                                            break;
                                        }
                                    }
                                }
                            }

                            // 从竞价集合以及服务器竞价集合中移除
                            if (null == adapter) {
                                // Ids that yield no adapter are dropped from both lists. Once an
                                // adapter is found, the remaining ids are left in place.
                                if (!auctionSuccessIds.isEmpty()) {
                                    auctionSuccessIds.remove(mIdFromServer);
                                }

                                if (!serverRequestIds.isEmpty()) {
                                    serverRequestIds.remove(mIdFromServer);
                                }
                            }
                        }

                        if (null != adapter) {
                            adapter.setPosition(1);
                            LogHelper.logInfo(configItem.getTag() + " peek, 根据call_auction结果排序成功");
                        }
                    }
                }
            } catch (Throwable e) {
                adapter = null;
            }

            // 遍历排序
            if (null == adapter && null != toNetName) {
                // Runs only when the caller names a platform. It takes that platform's configs in
                // config order and returns the first valid cached adapter.
                try {
                    LogHelper.logInfo(configItem.getTag() + " peek, 根据show_order配置排序开始");
                    ArrayList<AdConfig2> tmpList = new ArrayList<AdConfig2>();
                    if (null != affInfoList) {
                        final ArrayList<AdConfig2> copyList = new ArrayList<AdConfig2>(affInfoList);
                        if (null != copyList && !copyList.isEmpty()) {
                            for (AdConfig2 config : copyList) {
                                String tmpName = config.platform;
                                if (tmpName.equals(toNetName)) {
                                    tmpList.add(config);
                                }
                            }
                        }
                    }

                    if (tmpList != null && !tmpList.isEmpty()) {
                        for (AdConfig2 config : tmpList) {
                            final String key = config.getUniqueKey();
                            BaseAdAdapter tmpAdapter = tmpMap.get(key);
                            if (null != tmpAdapter) {
                                // 判断当前联盟是否还是在准备就绪状态，如果存活
                                if (tmpAdapter.isValid()) {
                                    adapter = tmpAdapter;
                                    adapter.restoreForPreload();
                                    break;
                                } else {
                                    // 失效的广告从缓存中移除
                                    tmpMap.remove(key);
                                }
                            }
                        }
                    }

                    if (null != adapter) {
                        adapter.setPosition(2);
                        LogHelper.logInfo(configItem.getTag() + " peek, 根据show_order配置排序成功");
                    }
                } catch (Throwable r) {
                    adapter = null;
                }
            }

            // 遍历排序
            try {
                // Last tier: the first valid cached adapter in the slot's config order.
                if (null == adapter && null != affInfoList) {
                    LogHelper.logInfo(configItem.getTag() + " peek, 根据affinfo_list配置排序开始");
                    final ArrayList<AdConfig2> tmpList = new ArrayList<AdConfig2>(affInfoList);
                    if (null != tmpList && !tmpList.isEmpty()) {
                        for (AdConfig2 tmp : tmpList) {
                            String key = tmp.getUniqueKey();
                            BaseAdAdapter tmpAdapter = tmpMap.get(key);
                            if (null != tmpAdapter) {
                                // 判断当前联盟是否还是在准备就绪状态，如果存活
                                if (tmpAdapter.isValid()) {
                                    adapter = tmpAdapter;
                                    adapter.restoreForPreload();
                                    break;
                                } else {
                                    // 失效的广告从缓存中移除
                                    tmpMap.remove(key);
                                }
                            }
                        }

                        if (null != adapter) {
                            adapter.setPosition(3);
                            LogHelper.logInfo(configItem.getTag() + " peek, 根据affinfo_list配置排序成功");
                        }
                    }
                }
            } catch (Throwable e) {
                adapter = null;
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error(configItem.getTag() + ": ParallelRequestStrategy peek: " + e.getMessage());
            adapter = null;
        } finally {
            // With isReschedule set, every peek reposts the preload task at once, whether or not
            // an adapter was found.
            if (isReschedule) {
                if (null == preloadTask) {
                    initPreloadTask();
                }
                Helper.removeOnWorkThread(preloadTask);
                Helper.runOnWorkThread(preloadTask);
            }
        }
        return adapter;
    }

    /**
     * Delay is max(type preload delay - time since SDK init, 0) plus the slot's delay. Example:
     * 5000 ms type delay, init 2000 ms ago and 1000 ms slot delay give 4000 ms.
     */
    @Override
    public void preload(Context context) {
        LogHelper.logInfo("ParallelRequestStrategy preload is called: " + configItem.getTag());

        long delayByConfig = configItem.getDelay();

        long initTimestamp = System.currentTimeMillis() - UPAdsSdk.getInitTimestamp();

        long preloadTimes = SettingsManager.getInstance().getPreloadDelay(configItem.getType());

        long timeOffset = Math.max((preloadTimes - initTimestamp), 0);

        // 最终的开始缓存时间=延时缓存时间+广告位配置时间
        long delay = timeOffset + delayByConfig;

        LogHelper.logInfo(configItem.getTag() + ": 根据延迟配置，" + delay + "ms后开始预加载");

        if (null == preloadTask) {
            initPreloadTask();
        }
        // Without staggering, or for the boot scene, the task runs exactly at the computed delay.
        if (!OnlineConfig.getInstance().staggeredLoad || isBootConfig()) {
            Helper.removeOnWorkThread(preloadTask);
            Helper.runOnWorkThread(preloadTask, delay);
        } else {
            Helper.removeOnWorkThread(preloadTask);
            // Adds random jitter below 600 ms when the delay is zero and below 300 ms otherwise.
            // For example, a 4000 ms delay becomes 4000 to 4299 ms.
            int basicDelay = delay < 1 ? 600 : 300;
            long randomDelay = Math.abs(new Random().nextInt(basicDelay)) + delay;
            LogHelper.logInfo("xxxx ===: R " + (randomDelay - delay) + ",D " + delay);
            Helper.runOnWorkThread(preloadTask, randomDelay);
        }

    }

    /**
     * Compares by identity, so passing the same item again does nothing and does not rebuild the
     * queues. Passing null clears the queues, zeroes splitIndex and cancels any pending preload.
     */
    @Override
    public void setConfigItem(AdConfigItem configItem) {
        if (this.configItem != configItem) {
            this.configItem = configItem;

            if (null == this.configItem) {
                splitIndex = 0;
                if (affInfoList != null) {
                    affInfoList.clear();
                }

                if (loadingQueue != null) {
                    loadingQueue.clear();
                }

                if (waitingQueue != null) {
                    waitingQueue.clear();
                }

                if (null != preloadTask) {
                    Helper.removeOnWorkThread(preloadTask);
                }
                return;
            }

            splitIndex = this.configItem.getSplitIndex();
            affInfoList = configItem.getAdConfigs();
            // Rebuilds both queues from the new list. retryCounts and the bidding and auction
            // lists are not reset here.
            loadingQueue.clear();
            waitingQueue.clear();

            if (null != affInfoList) {
                if (splitIndex < 0) {
                    // A negative split loads every config and leaves the waiting queue empty.
                    loadingQueue.addAll(affInfoList);
                } else if (splitIndex == 0) {
                    // do nothing
                } else {
                    // Example: 5 configs with split 2 load indices 0 and 1 and wait with 2, 3 and
                    // 4.
                    for (int i = 0; i < affInfoList.size(); i++) {
                        if (i >= splitIndex) {
                            waitingQueue.add(affInfoList.get(i));
                        } else {
                            loadingQueue.add(affInfoList.get(i));
                        }
                    }
                }
            }

        }

    }
}
