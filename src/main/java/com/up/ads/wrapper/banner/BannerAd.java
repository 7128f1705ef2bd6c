/*
 * Keeps a small pool of banner network adapters for one placement and rotates them through a
 * single container view. Construction looks up the placement's config, fills the pool with up to
 * mInitNumber adapters taken in turn from the configured networks, and posts loadBannerList after
 * a per-type delay. The first successful load either shows that adapter or starts a fixed-rate
 * timer. Each timer tick shows a loaded adapter, drops it from the pool, refills the pool and
 * starts loading again. Failed loads are replaced the same way and counted per platform, and a
 * platform with 10 or more failures is skipped for 30 minutes. When a load is skipped because
 * there is no usable network, the object registers for network changes and reloads when a suitable
 * network returns.
 */
package com.up.ads.wrapper.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerAdapterFactory;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.banner.network.BannerAdapter;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.AdSlotConfig;
import com.up.ads.manager.config.INetworkListener;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.Util;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// 横幅广告父类
public abstract class BannerAd implements INetworkListener {

    /**
     * Set only when a load was skipped because there was no network at all. onNetworkChanged uses
     * it to reload on any network instead of only on wifi.
     */
    private boolean isWaitNetworkAvailable;
    /**
     * Makes sure this object is added to OnlineConfig's network listeners at most once at a time.
     * It is cleared again when onNetworkChanged removes the listener.
     */
    private boolean isAddNetworkListener;

    private String mPlacement;
    private WeakReference<Context> mContext;
    /**
     * Target size of mBannerList, meaning how many adapters are queued or loaded at once.
     * initBannerAd caps it at the number of configured networks.
     */
    private int mInitNumber;
    private AdSlotConfig mConfig;
    /**
     * Index into mAllAffInfos of the network that fillBannerList will try next. It carries over
     * between fills, so each refill continues the rotation instead of restarting at the first
     * network.
     */
    private int mNextLoadIndex;
    /**
     * Number of networks visited in the current fill pass. Because the index and this count
     * advance together, one pass tries each configured network at most once. Callers reset it to 0
     * before each fill.
     */
    private int mRecursionCount;
    /**
     * The adapter whose view is in mParentView. It is destroyed when showAdView replaces it or
     * when destroy() runs.
     */
    private BannerAdapter mCurrentBanner;
    /**
     * The container handed out by getBannerView. showAdView swaps banner views inside it and sets
     * its visibility, so callers keep the same view object for the whole lifetime.
     */
    private RelativeLayout mParentView;
    /**
     * Single-thread executor that drives rotation. destroy() shuts it down and sets it to null,
     * and startTimer creates a new one when it finds null.
     */
    private ScheduledThreadPoolExecutor mScheduledThread = new ScheduledThreadPoolExecutor(1);
    private UPBannerAdListener mUpBannerAdListener;
    /**
     * True until the first successful load. That load decides between showing the adapter directly
     * and starting the rotation timer.
     */
    private boolean mFirstLoaded = true;
    private ArrayList<AdConfig2> mAllAffInfos = new ArrayList<>();
    /**
     * Adapters that are queued, loading or loaded but not yet shown. Load callbacks and timer
     * ticks change it from other threads, so compound steps (remove plus refill) also lock on the
     * list itself.
     */
    private List<BannerAdapter> mBannerList = Collections
            .synchronizedList(new ArrayList<BannerAdapter>());
    /**
     * Failure count per platform. A success sets it to 0, and a count of 10 or more makes
     * fillBannerList skip that platform.
     */
    private Map<String, Integer> mFailedMap = new ConcurrentHashMap<>();
    /**
     * Per platform, the wall-clock time in milliseconds until which a platform with too many
     * failures is skipped.
     */
    private Map<String, Long> mResumeLoadMap = new ConcurrentHashMap<>();
    /**
     * While true, rotation timer ticks do nothing; loading still goes on.
     */
    private boolean isBannerHidden;

    /**
     * Shared load task posted by initBannerAd and onNetworkChanged. Errors are logged and tracked
     * rather than thrown onto the worker thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                loadBannerList();
            } catch (Throwable t) {
                LogHelper.error(t.getMessage());
                TrackingHelper.build().error("BannerAd mRunnable: " + t.getMessage());
            }

        }
    };

    /**
     * Only a weak reference to the activity is kept. Initialization and the first scheduled load
     * start right away inside the constructor.
     */
    protected BannerAd(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<Context>(activity);
        mPlacement = placement;
        initBannerAd();
    }

    /**
     * A context that is not an Activity is replaced by the SDK's context before it is stored.
     */
    protected BannerAd(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (!(context instanceof Activity)) {
            context = UPAdsSdk.getContext();
        }

        mContext = new WeakReference<Context>(context);
        mPlacement = placement;
        initBannerAd();
    }

    /**
     * Subclasses choose the ad type. It forms the config key, selects the load delay and is passed
     * to each adapter.
     */
    public abstract AdType getAdType();

    private boolean bannerAlreadyInList(String affType) {
        for (BannerAdapter b : mBannerList) {
            if (b.getType().equals(affType)) {
                return true;
            }
        }
        return false;
    }

    // 配置监听器初始化接口
    public interface BannerConfigLoadListener {
        /**
         * OnlineConfig calls this once config is available. Here it is used to rerun initBannerAd
         * for a placement that had no config yet.
         */
        void onConfigLoaded();
    }

    /**
     * Registers a callback that retries the whole initialization once OnlineConfig reports that
     * config has loaded.
     */
    private void createBannerConfigListener() {
        OnlineConfig.getInstance().addConfigLoadListener(new BannerConfigLoadListener() {
            @Override
            public void onConfigLoaded() {
                initBannerAd();
            }
        });
    }

    // 横幅广告初始化
    private void initBannerAd() {
        try {
            // The key is the ad type followed by "_" and the placement. In local-default mode, the
            // placement itself is overwritten, so all later logs and reports use "local_default".
            if (!OnlineConfig.useLocalDefault) {
                mConfig = OnlineConfig.getInstance().getConfig(getAdType() + "_" + mPlacement);
            } else {
                mConfig = OnlineConfig.getInstance()
                        .getConfig(getAdType() + "_local_default");
                mPlacement = "local_default";
            }

            // With no config, nothing is filled or scheduled. A retry waits for the config
            // listener, and getBannerView returns a GONE container meanwhile.
            if (mConfig == null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("__ad_type",
                        getAdType() == AdType.BANNER ? "banner" : "rectangle");
                params.put("__ad_id", mPlacement);
                TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID")
                        .addParams(params)
                        .log();
                LogHelper.logDebugError("横幅广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
                createBannerConfigListener();

                if (ReportDispatcher.isReportEnabled()) {
                    EventReporter.reportBanLoadFail(mPlacement, null,
                            "initBannerAd() fail, mConfig is null.", null);
                }
                return;
            }
            // Cap example: an init number of 3 with only 2 networks becomes 2, so fillBannerList
            // can reach its target.
            mAllAffInfos.clear();
            mAllAffInfos.addAll(mConfig.getAdConfigs());
            mInitNumber = mConfig.getInitNumber();

            if (mInitNumber > mAllAffInfos.size()) {
                mInitNumber = mAllAffInfos.size();
            }
            // Index and pass count are reset so a rerun after config loads starts a fresh pass
            // from the first network.
            mBannerList.clear();
            mNextLoadIndex = 0;
            mRecursionCount = 0;
            this.fillBannerList();
            // An existing container is reused, so a view already returned by getBannerView is the
            // one that later receives banners.
            if (mParentView == null) {
                mParentView = new RelativeLayout(mContext.get());
            }

            long delayMillis = SettingsManager.getInstance().getLoadDelay(getAdType());
            LogHelper.logInfo("BannerAd: " + mPlacement + ": 根据延迟配置，" + delayMillis + "ms后开始加载");

            // The first load waits the delay configured for this ad type in SettingsManager.
            Helper.runOnWorkThread(this.mRunnable, delayMillis);
        } catch (Throwable th) {
            if (ReportDispatcher.isReportEnabled()) {
                EventReporter.reportBanLoadFail(mPlacement, null,
                        "initBannerAd() exception: " + th, null);
            }
            TrackingHelper.build().error("BannerAd initBannerAd: " + th.getMessage());
            LogHelper.logDebugError("横幅广告位" + mPlacement + "初始化发生错误，请稍后重试");
        }
    }

    // 加载 Banner 内部业务
    private void loadBanner(final BannerAdapter adapter) {
        // Adapters that are already loaded or still loading are skipped, so calling loadBannerList
        // repeatedly never starts a second load on the same adapter.
        if (adapter.isValid() || adapter.isLoadPending()) {
            LogHelper.logInfo("BannerAd: " + mPlacement + ": loadBanner：" + adapter.getAffInfo().platform
                    + " loaded is " + adapter.isValid()
                    + " and loading is " + adapter.isLoadPending());
            return;
        }

        // Without a network, or without wifi when the config is only_wifi, the load is not tried.
        // Instead the network listener is registered so onNetworkChanged can retry.
        if (Util.isNetworkAvailable(UPAdsSdk.getContext())) {
            String netType = DeviceInfoHelper.getNetWorkType(UPAdsSdk.getContext());
            LogHelper.logInfo("BannerAd: " + mPlacement + ": only_wifi：" + mConfig.isOnlyWifi()
                    + "，netType: " + netType);
            if (!mConfig.isOnlyWifi() || netType.equals("wifi")) {
                // Runable 接口，耗时操作逻辑，请异步处理
                Helper.addToSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        BannerLoadCallback callback = new BannerLoadCallback() {
                            @Override
                            public void onLoaded() {
                                try {
                                    if (ReportDispatcher.isReportEnabled()) {
                                        AdConfig2 adConfig = adapter.getAffInfo();
                                        EventReporter.reportBanLoadOk(mPlacement,
                                                adConfig.description,
                                                "loadBanner() ok, mFirstLoaded:" + mFirstLoaded
                                                        + ", mInitNumber:" + mInitNumber,
                                                null);
                                    }
                                    LogHelper.logInfo("BannerAd: " + mPlacement + ": onLoaded "
                                            + adapter.getAffInfo().platform);
                                    // Only the first success decides the display path. With fewer
                                    // than 2 pooled adapters the adapter is shown directly.
                                    // Otherwise the timer starts, and its first tick runs at once
                                    // and shows whichever adapter is valid.
                                    if (mFirstLoaded) {
                                        mFirstLoaded = false;
                                        if (mInitNumber < 2) {
                                            showAdView(adapter);
                                        } else {
                                            startTimer();
                                        }
                                    }
                                    // A success clears the platform's failure count, so its next
                                    // 10 failures start counting from zero.
                                    updateFailedCount(adapter.getAffInfo().platform, true);
                                } catch (Throwable th) {
                                    LogHelper.error(th.getMessage());
                                    TrackingHelper.build().error(
                                            "BannerAd loadBanner onLoaded: " + th.getMessage());
                                }
                            }


                            @Override
                            public void onError(String errorMsg) {
                                try {
                                    if (ReportDispatcher.isReportEnabled()) {
                                        AdConfig2 adConfig = adapter.getAffInfo();
                                        EventReporter.reportBanLoadFail(mPlacement,
                                                adConfig.description,
                                                "loadBanner() fail:" + errorMsg, null);
                                    }
                                    LogHelper.logInfo("BannerAd: " + mPlacement + ": onError "
                                            + adapter.getAffInfo().platform
                                            + ", message is " + errorMsg);

                                    // The failed adapter is removed and the pool refilled under
                                    // the list lock, so a timer tick cannot run between the two
                                    // steps. The refill continues from mNextLoadIndex, so the
                                    // replacement is the next network in rotation, not necessarily
                                    // the same one.
                                    synchronized (mBannerList) {
                                        mBannerList.remove(adapter);
                                        mRecursionCount = 0;
                                        fillBannerList();
                                    }
                                    // This starts loading the new adapter. Loaded or pending
                                    // adapters in the pool are skipped by loadBanner.
                                    loadBannerList();
                                    // The count goes up after the refill above, so it affects the
                                    // next fill, not the one just made.
                                    updateFailedCount(adapter.getAffInfo().platform, false);
                                } catch (Throwable th) {
                                    LogHelper.error(th.getMessage());
                                    TrackingHelper.build().error(
                                            "BannerAd loadBanner onError: " + th.getMessage());
                                }
                            }
                        };
                        try {
                            LogHelper.logInfo("BannerAd: " + mPlacement + "，联盟"
                                    + adapter.getAffInfo().platform + "开始加载");
                            // If load throws, the loading flag is reset and onError is called
                            // directly. The adapter is then removed and replaced exactly like an
                            // ordinary failure.
                            adapter.load(callback);
                            if (ReportDispatcher.isReportEnabled()) {
                                AdConfig2 adConfig = adapter.getAffInfo();
                                EventReporter.reportBanLoad(mPlacement, adConfig.description,
                                        "begin load Banner, initNumber:" + mInitNumber
                                                + ", loading banner size:" + mBannerList.size()
                                                + ", affinfo size:" + mAllAffInfos.size(),
                                        null);
                            }
                        } catch (Throwable th) {
                            adapter.resetLoading();
                            callback.onError(th.getMessage());
                            TrackingHelper.build()
                                    .error("BannerAd loadBanner: " + th.getMessage());
                            if (ReportDispatcher.isReportEnabled()) {
                                AdConfig2 adConfig = adapter.getAffInfo();
                                EventReporter.reportBanLoadFail(mPlacement, adConfig.description,
                                        "loadBanner() exception:" + th, null);
                            }
                        }
                    }
                });
            } else {
                // isWaitNetworkAvailable stays false here, so onNetworkChanged reloads only when
                // wifi comes back.
                LogHelper.logInfo(mPlacement + ": not wifi, return");
                if (!isAddNetworkListener) {
                    isAddNetworkListener = true;
                    OnlineConfig.getInstance().addNetworkListener(this);
                }
            }
        } else {
            LogHelper.logInfo(mPlacement + ": not network, return");
            isWaitNetworkAvailable = true;
            if (!isAddNetworkListener) {
                isAddNetworkListener = true;
                OnlineConfig.getInstance().addNetworkListener(this);
            }
        }
    }

    // 加载横幅列表
    private void loadBannerList() {
        // The pool is copied under the lock, so callbacks that remove or add adapters during the
        // loop do not disturb the iteration.
        List<BannerAdapter> snapshot;
        synchronized (mBannerList) {
            snapshot = new ArrayList<>(mBannerList);
        }
        for (BannerAdapter banner : snapshot) {
            if (banner != null) {
                this.loadBanner(banner);
            }
        }
    }

    // 显示横幅广告
    private void showAdView(final BannerAdapter adapter) {
        // 在主线程执行，必须
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mParentView != null) {
                        LogHelper.logInfo("BannerAd: " + mPlacement + ": 展示联盟："
                                + adapter.getAffInfo().platform);
                        // The old view is cleared and the previous adapter destroyed before the
                        // new one is recorded as current.
                        mParentView.removeAllViews();
                        if (mCurrentBanner != null) {
                            mCurrentBanner.destroy();
                        }
                        // 记录当前的 adapter
                        mCurrentBanner = adapter;

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        mParentView.addView(adapter.getView(), params);

                        // Display gate: if less than the configured delay has passed since SDK
                        // init, the new banner is installed but the container stays GONE. Example:
                        // delay 5000 ms, shown 3000 ms after init gives GONE; shown 6000 ms after
                        // init gives VISIBLE plus onDisplayed and the show reports.
                        boolean isInsufficientTime = ((System.currentTimeMillis()
                                - UPAdsSdk.getInitTimestamp()) < mConfig.getDisplayConfig()
                                .getDelayMillis());

                        if (!isInsufficientTime) {
                            LogHelper.logInfo("BannerAd: " + mPlacement + ": 可以显示，设置视图可见");
                            mParentView.setVisibility(View.VISIBLE);
                            if (mUpBannerAdListener != null) {
                                mUpBannerAdListener.onDisplayed();
                            }
                            if (ReportDispatcher.isReportEnabled()) {
                                AdConfig2 adConfig = adapter.getAffInfo();
                                EventReporter.reportBanShow(mPlacement, adConfig.description,
                                        "show banner ad, mInitNumber:" + mInitNumber, null);
                            }

                            try {
                                // Tracking failures are swallowed, so they cannot undo a display
                                // that already happened. The description is URL-encoded as UTF-8
                                // when present.
                                HashMap<String, String> params1 = new HashMap<>();
                                if (adapter != null && adapter.getAffInfo() != null
                                        && adapter.getAffInfo().description != null) {
                                    AdConfig2 affInfo = adapter.getAffInfo();
                                    params1.put("__aff_info",
                                            URLEncoder.encode(affInfo.description, "UTF-8"));
                                }
                                params1.put("__ad_id", mPlacement);
                                TrackingHelper.build().setKey("_NEW_BRA_SHOW")
                                        .addParams(params1)
                                        .log();
                            } catch (Throwable th) {
                            }
                        } else {
                            LogHelper.logInfo("BannerAd: " + mPlacement + ": 没达到显示条件，设置视图不可见");
                            // No onDisplayed or show report is sent in this case, even though the
                            // adapter is now current.
                            mParentView.setVisibility(View.GONE);
                        }
                    }

                } catch (Throwable t) {
                    LogHelper.error(t.getMessage());
                    TrackingHelper.build().error("BannerAd showAdView: " + t.getMessage());
                }
            }

        });
    }

    // 更新下一个Banner加载的索引
    private void upNextLoadIndex() {
        // Wraps around the configured networks. With 3 networks, index 2 becomes 3, which is reset
        // to 0.
        mNextLoadIndex++;

        if (mNextLoadIndex > mAllAffInfos.size() - 1) {
            mNextLoadIndex = 0;
        }
    }

    // 更新失败数量
    private void updateFailedCount(String platform, boolean isSuccess) {
        // A success stores 0. A failure adds 1 to the stored count, starting from 0 for an unseen
        // platform. Example: a count of 9 becomes 10, which triggers the 30-minute skip on the
        // next fill.
        if (isSuccess) {
            mFailedMap.put(platform, 0);
        } else {
            int fCount = 0;
            if (mFailedMap.containsKey(platform)) {
                fCount = mFailedMap.get(platform);
            }

            fCount = fCount + 1;
            mFailedMap.put(platform, fCount);
        }
    }

    // 销毁
    public void destroy() {
        // Runs on the main thread, like showAdView. It destroys the current adapter and stops the
        // rotation timer.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentBanner != null) {
                    mCurrentBanner.destroy();
                    mCurrentBanner = null;
                }
                if (mScheduledThread != null) {
                    mScheduledThread.shutdown();
                    mScheduledThread = null;
                }
            }

        });
    }

    // 排队装入横幅
    void fillBannerList() {
        // Each call either adds one adapter or skips one network, then recurses. It stops once the
        // pool reaches mInitNumber or the pass has visited every network. With no networks, or
        // mInitNumber 0, it returns before indexing. Example: networks A, B, C with index 0 and
        // target 2 adds A and B, leaving the index at 2.
        if (mBannerList.size() >= mInitNumber) {
            return;
        }

        if (mRecursionCount >= mAllAffInfos.size()) {
            return;
        }
        final AdConfig2 adConfig = mAllAffInfos.get(mNextLoadIndex);

        BannerAdapter adapter = BannerAdapterFactory.create(mContext.get(),
                adConfig.platform);

        // A platform the factory cannot build is skipped. It still counts toward the pass, so the
        // recursion ends.
        if (adapter == null) {
            LogHelper.errorWithThrowable("BannerFactory return null with: " + adConfig.platform,
                    null);
            upNextLoadIndex();
            mRecursionCount++;
            fillBannerList();
            return;
        }

        // 失败`10`次的联盟, `30`分钟后再加载
        if (mFailedMap.containsKey(adConfig.platform)) {
            int failedCount = mFailedMap.get(adConfig.platform);
            if (failedCount >= 10) {
                LogHelper.warn("BannerAd: " + mPlacement + ": "
                        + adConfig.platform + " failed count over 10");
                if (!mResumeLoadMap.containsKey(adConfig.platform)
                        || System.currentTimeMillis() <= mResumeLoadMap
                        .get(adConfig.platform)) {

                    if (!mResumeLoadMap.containsKey(adConfig.platform)) {
                        mResumeLoadMap.put(adConfig.platform,
                                Long.valueOf(System.currentTimeMillis() + 30 * 60 * 1000L));
                    }
                    upNextLoadIndex();
                    mRecursionCount++;
                    fillBannerList();
                    return;
                }

                LogHelper.logInfo("BannerAd: " + mPlacement + ": "
                        + adConfig.platform + " wait over 30 mins");
                mResumeLoadMap.remove(adConfig.platform);

                mFailedMap.put(adConfig.platform, 0);
            }
        }

        // The adapter gets its network config and ad type. Its click listener forwards to the
        // app's listener and sends click reports.
        adapter.setAffInfo(adConfig);
        adapter.setAdType(getAdType());
        adapter.setBannerListener(new BannerListener() {
            @Override
            public void onClicked() {
                try {
                    LogHelper.logInfo("BannerAd: " + mPlacement + " onClicked "
                            + adapter.getAffInfo().platform);

                    if (mUpBannerAdListener != null) {
                        mUpBannerAdListener.onClicked();
                    }
                    if (ReportDispatcher.isReportEnabled()) {
                        AdConfig2 adConfig = adapter.getAffInfo();
                        EventReporter.reportBanShowClick(mPlacement, adConfig.description,
                                "banner onClicked() called:" + (mUpBannerAdListener != null),
                                null);
                    }

                    // The click tracking event carries the placement and, when present, the
                    // URL-encoded network description.
                    HashMap<String, String> params = new HashMap<>();
                    if (adapter != null && adapter.getAffInfo() != null
                            && adapter.getAffInfo().description != null) {
                        AdConfig2 affInfo = adapter.getAffInfo();
                        params.put("__aff_info",
                                URLEncoder.encode(affInfo.description, "UTF-8"));
                    }
                    params.put("__ad_id", mPlacement);
                    TrackingHelper.build().setKey("_NEW_BRA_CLICK")
                            .addParams(params)
                            .log();
                } catch (Throwable t) {
                    LogHelper.error(t.getMessage());
                    TrackingHelper.build().error(
                            "BannerAd mRunnable onClicked: " + t.getMessage());
                }
            }
        });

        // The adapter joins the pool, and then the rotation and the pass count advance before the
        // next recursive step.
        mBannerList.add(adapter);
        upNextLoadIndex();
        mRecursionCount++;
        fillBannerList();
    }

    /**
     * getBannerView returns parent view to contain banner.<br/>
     * banner visibility-gone if the time from init to now is less than the
     * config time<br/>
     * VISIBLE if meet the conditions
     *
     * @return View receive this return and always hold it
     */
    public View getBannerView() {
        // The container is created lazily, possibly before any config exists, so callers can add
        // it to their layout early.
        if (mParentView == null) {
            mParentView = new RelativeLayout(mContext.get());
        }
        try {
            // Until config is available the container stays GONE, and showAdView cannot run
            // without a pool anyway.
            if (mConfig == null) {
                mParentView.setVisibility(View.GONE);
                return mParentView;
            }

            // This is the same init-delay gate used by showAdView, checked again on every call. A
            // later showAdView sets visibility again by the same rule.
            boolean isInsufficientTime = ((System.currentTimeMillis()
                    - UPAdsSdk.getInitTimestamp()) < mConfig.getDisplayConfig()
                    .getDelayMillis());

            if (!isInsufficientTime) {
                LogHelper.logDebugInfo("横幅广告: " + mPlacement + "达到显示条件");
                mParentView.setVisibility(View.VISIBLE);
            } else {
                LogHelper.logDebugInfo("横幅广告: " + mPlacement + "没达到显示条件");
                mParentView.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            LogHelper.error(t.getMessage());
            TrackingHelper.build().error("BannerAd getBannerView: " + t.getMessage());
        }

        return mParentView;
    }


    // 轮播方法
    void startTimer() {
        // The executor is recreated if destroy() cleared it.
        if (mScheduledThread == null) {
            mScheduledThread = new ScheduledThreadPoolExecutor(1);
        }

        try {
            // The first tick runs immediately, then one runs every getTimerInterval seconds. Each
            // tick shows the first valid adapter, removes it from the pool, refills and reloads.
            // The shown adapter leaves the pool, so the next tick shows a different one. A tick
            // that finds no valid adapter changes nothing.
            mScheduledThread.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isBannerHidden) {
                            BannerAdapter banner = null;
                            for (int i = 0; i < mBannerList.size(); i++) {
                                BannerAdapter candidate = mBannerList.get(i);
                                if (candidate != null && candidate.isValid()) {
                                    banner = candidate;
                                    showAdView(banner);
                                    break;
                                }
                            }

                            if (banner != null) {
                                synchronized (mBannerList) {
                                    mBannerList.remove(banner);
                                    mRecursionCount = 0;
                                    fillBannerList();
                                }
                                loadBannerList();
                            }
                        }
                    } catch (Throwable t) {
                    }
                }
            }, 0, mConfig.getTimerInterval(), TimeUnit.SECONDS);
        } catch (Throwable th) {
        }
    }

    // 设置横幅状态
    public void setBannerHide(boolean bannerHide) {
        // This only pauses rotation. The container's current visibility and content are left
        // unchanged.
        isBannerHidden = bannerHide;
    }

    public boolean isBannerHidden() {
        return isBannerHidden;
    }

    public void setUpBannerAdListener(UPBannerAdListener upBannerAdListener) {
        mUpBannerAdListener = upBannerAdListener;
    }

    @Override
    public void onNetworkChanged(boolean isAvailable, boolean isWIFI) {
        if (isAvailable) {
            if (!isWaitNetworkAvailable) {
                if (isWIFI) {
                    LogHelper.logInfo("BannerAd: " + mPlacement + ", wifi网络恢复正常，300ms后开始加载");
                    Helper.runOnWorkThread(mRunnable, 300);
                }
            } else {
                isWaitNetworkAvailable = false;
                LogHelper.logInfo("BannerAd: " + mPlacement + ", 网络恢复正常，300ms后开始加载");
                Helper.runOnWorkThread(mRunnable, 300);
            }

            isAddNetworkListener = false;
            OnlineConfig.getInstance().removeNetworkListener(this);
        }
    }
}
