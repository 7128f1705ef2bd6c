/*
 * Wraps one interstitial placement: it looks up the placement's config from OnlineConfig, obtains
 * a RequestStrategy that loads and peeks ad adapters, and then shows the chosen adapter while
 * reporting each step to EventReporter and TrackingHelper. A caller typically builds the wrapper,
 * optionally calls load with a callback that polls readiness, and then calls isReady and show.
 * show waits a random delay and re-checks readiness. It may route through a privacy prompt before
 * playAd hands the adapter the shared listener. That listener forwards display, click and close
 * events to the app listener, and after a close it destroys the adapter and schedules a reload.
 */
package com.up.ads.wrapper.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.config.AdConfig2;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerHelper;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.reporter.EventReporter;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.LogHelper;
import com.up.ads.unity.PolyProxy;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.ads.wrapper.activity.UPInterstitialDialogActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class InterstitialWrapper {
    /**
     * Key under which SpHelper stores the time the remove-ads dialog was last launched, so that
     * dialog appears at most once per calendar day.
     */
    private static final String KEY_SHOW_AD_REMOVE_MSG_MILLS = "show_ad_remove_msg";

    /**
     * Set by load; the polling handler reads this field on every tick, so a later load call
     * redirects an already running poll to the new callback.
     */
    protected UPInterstitialLoadCallback mAdsCallback;
    /**
     * Created lazily by getBaseAdListener and reused for every adapter this wrapper shows.
     */
    private BaseAdListener mBaseAdListener;
    private AdConfig2 mConfig;
    /**
     * Non-null only while a load poll is pending; the handler sets it back to null once it reports
     * success or failure.
     */
    private Handler mHandler;
    /**
     * Holds the adapter returned by the last peek in isReadyNotBoot, so a readiness check also
     * replaces the adapter that show and the report methods use; onAdClosed sets it to null.
     */
    private BaseAdAdapter mInterstitialAdapter;
    /**
     * Times of the last logged false and true isReady results; logIsReadyResult uses them to
     * throttle each outcome separately.
     */
    private long mReadyFalseMills;
    private long mReadyTrueMills;
    /**
     * Rebuilt from mConfig on each isReady and isReadyNotBoot call; it stays null if initConfig
     * failed in the constructor.
     */
    private RequestStrategy<BaseAdAdapter> mRequest;
    /**
     * Request id captured in show just before the ad is shown; click and close tracking use it,
     * and it is still null before the first show.
     */
    private String mTempRequestId;
    /**
     * Held weakly so the wrapper does not keep an Activity alive; every use checks get() for null.
     */
    private WeakReference<Context> mContext;
    /**
     * initConfig overwrites this with "local_default" when OnlineConfig.useLocalDefault is set, so
     * later reports use that name rather than the caller's placement.
     */
    private String mPlacement;
    private UPInterstitialAdListener mUPInterstitialAdListener;

    /**
     * Rejects a null activity and then loads the config; when no config exists the constructor
     * returns early, leaving mRequest null, and no preload happens.
     */
    public InterstitialWrapper(Activity activity, String placement) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        mContext = new WeakReference<>(activity);
        mPlacement = placement;
        if (!initConfig()) {
            return;
        }
        mRequest = RequestStrategyFactory.getStrategy(mConfig);
        // Preloads only when preload is enabled or forced, the host is not a Unity game, and a
        // strategy was found.
        if ((OnlineConfig.getInstance().preloadEnabled || OnlineConfig.getInstance().forcePreload) && !PolyProxy.isUnityGame() && mRequest != null) {
            mRequest.preload(activity);
        }
    }

    /**
     * Accepts any Context, but anything other than an Activity is replaced by the SDK's own
     * context before it is stored.
     */
    @Deprecated
    public InterstitialWrapper(Context context, String placement) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!(context instanceof Activity)) {
            context = UPAdsSdk.getContext();
        }
        mContext = new WeakReference<>(context);
        mPlacement = placement;
        if (!initConfig()) {
            return;
        }
        mRequest = RequestStrategyFactory.getStrategy(this.mConfig);
        // Unlike the Activity constructor, this one does not check for Unity; it requires only
        // that the context it finally holds is an Activity.
        if ((OnlineConfig.getInstance().preloadEnabled || OnlineConfig.getInstance().forcePreload) && context instanceof Activity && this.mRequest != null) {
            mRequest.preload(context);
        }
    }

    /**
     * All three active callbacks read mInterstitialAdapter at the moment they fire, so their aff
     * info and request id come from whichever adapter the last peek stored, or are null after a
     * close.
     */
    private BaseAdListener getBaseAdListener() {
        if (mBaseAdListener == null) {
            this.mBaseAdListener = new BaseAdListener() {
                @Override
                public void onAdClicked() {
                    // Records whether an app listener was set, and that flag is appended to the
                    // reported message.
                    boolean z = false;
                    LogHelper.logInfo("UPInterstitialWrapper onAdClicked: " + mPlacement);
                    if (mUPInterstitialAdListener != null) {
                        mUPInterstitialAdListener.onClicked();
                    }
                    if (ReportDispatcher.isEnabled()) {
                        String str = null;
                        String requestId = null;
                        if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null)) {
                            str = mInterstitialAdapter.getAdConfig().affInfo;
                            requestId = mInterstitialAdapter.getRequestId();
                        }
                        StringBuilder append = new StringBuilder().append("InterstitialAd onClicked() is called: ");
                        if (mUPInterstitialAdListener != null) {
                            z = true;
                        }
                        EventReporter.reportIlShowClick(mPlacement, str,
                                append.append(z).toString(), requestId);
                    }
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        // URLEncoder.encode can throw for the charset name, so the encoding and
                        // the tracking call sit inside the catch that logs the error instead of
                        // breaking the click callback.
                        if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null || mInterstitialAdapter.getAdConfig().affInfo == null)) {
                            map.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdConfig().affInfo, "UTF-8"));
                        }
                        // mTempRequestId is the id captured in show, not the adapter's current one
                        // that the report above uses.
                        map.put("__ad_id", mConfig.getAdId());
                        map.put("__req_id", mTempRequestId);
                        TrackingHelper.build().setKey("_NEW_IL_CLICK").addParams(map).log();
                    } catch (Throwable e) {
                        LogHelper.error(e.getMessage());
                        TrackingHelper.build().error("UPInterstitialWrapper onAdClicked: " + e.getMessage());
                    }
                }

                @Override
                public void onAdClosed() {
                    // The order of steps here is: notify the app, report, maybe show the
                    // remove-ads dialog, track, destroy the adapter, and schedule a reload; the
                    // outer catch swallows any failure so a crash in one step silently skips the
                    // rest.
                    String str = "UPInterstitialWrapper onAdClosed: " + mPlacement;
                    LogHelper.logInfo(str);
                    Context applicationContext = UPAdsSdk.getContext().getApplicationContext();
                    try {
                        if (mUPInterstitialAdListener != null) {
                            mUPInterstitialAdListener.onClosed();
                        }
                        if (ReportDispatcher.isEnabled()) {
                            String str2 = null;
                            String requestId = null;
                            if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null)) {
                                str2 = mInterstitialAdapter.getAdConfig().affInfo;
                                requestId = mInterstitialAdapter.getRequestId();
                            }
                            StringBuilder append = new StringBuilder().append("InterstitialAd onClosed() is called: ");
                            boolean listenerSet = mUPInterstitialAdListener != null;
                            EventReporter.reportIlShowClose(mPlacement, str2,
                                    append.append(listenerSet).toString(), requestId);
                        }
                        // Launches the dialog only when a context and config exist, the config
                        // enables it, and the stored timestamp is not today. For example, a stored
                        // time from yesterday passes the check and is overwritten with now, so a
                        // second close later today skips the dialog.
                        if (!(mContext == null || mConfig == null || !mConfig.isRemoveMsgEnabled() || DateUtils.isToday(SpHelper.getLong(applicationContext, KEY_SHOW_AD_REMOVE_MSG_MILLS)))) {
                            SpHelper.putLong(applicationContext, KEY_SHOW_AD_REMOVE_MSG_MILLS, System.currentTimeMillis());
                            Intent intent = new Intent(applicationContext, UPInterstitialDialogActivity.class);
                            intent.addFlags(268435456);
                            applicationContext.startActivity(intent);
                        }
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null || mInterstitialAdapter.getAdConfig().affInfo == null)) {
                                map.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdConfig().affInfo, "UTF-8"));
                            }
                            map.put("__ad_id", mConfig.getAdId());
                            map.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_IL_CLOSE").addParams(map).log();
                        } catch (Throwable e) {
                            LogHelper.error(e.getMessage());
                            TrackingHelper.build().error("UPInterstitialWrapper onAdClosed: " + e.getMessage());
                        }
                        // Destroying and clearing the adapter forces the next show to peek a fresh
                        // one; destroy errors are ignored so the reload below is still scheduled.
                        if (mInterstitialAdapter != null) {
                            try {
                                mInterstitialAdapter.destroy();
                                mInterstitialAdapter = null;
                            } catch (Throwable e2) {
                            }
                        }
                        // Passes 60000 to Helper.runOnWorkThread along with a load on the same
                        // strategy, so a replacement ad is fetched after a close.
                        if (!(mRequest == null || mContext == null || mContext.get() == null)) {
                            Helper.runOnWorkThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The weak reference is read again when the task runs, so the
                                    // context may be null here even though it was present when the
                                    // task was scheduled.
                                    mRequest.load(mContext.get());
                                }
                            }, 60000);
                        }
                    } catch (Throwable th) {
                    }
                }

                @Override
                public void onAdOpened() {
                    // Maps the adapter's open event to the app listener's onDisplayed and to the
                    // reporter's show-did event.
                    boolean z = false;
                    LogHelper.logInfo("UPInterstitialWrapper onAdOpened: " + mPlacement);
                    if (mUPInterstitialAdListener != null) {
                        mUPInterstitialAdListener.onDisplayed();
                    }
                    if (ReportDispatcher.isEnabled()) {
                        String str = null;
                        String str2 = null;
                        if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null)) {
                            str = mInterstitialAdapter.getAdConfig().affInfo;
                            str2 = mInterstitialAdapter.getRequestId();
                        }
                        StringBuilder append = new StringBuilder().append("InterstitialAd onDisplayed() is called: ");
                        if (mUPInterstitialAdListener != null) {
                            z = true;
                        }
                        EventReporter.reportIlShowDid(mPlacement, str,
                                append.append(z).toString(), str2);
                    }
                }

                @Override
                public void onAdRewarded() {
                }
            };
        }
        return this.mBaseAdListener;
    }

    /**
     * Joins the strategy's ready network names with "|||", e.g. {a, b} builds "|||a|||b" and the
     * leading separator is cut to give "a|||b"; an empty set gives "". Order follows HashSet
     * iteration, so it is not fixed.
     */
    private String getReadyAffNames() {
        StringBuffer stringBuffer = new StringBuffer();
        HashSet readyAffNames = mRequest.getReadyAffNames();
        Iterator it = readyAffNames.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            stringBuffer.append("|||");
            stringBuffer.append(name);
        }
        return stringBuffer.length() >= 3 ? stringBuffer.substring(3) : "";
    }

    /**
     * Re-reads the config on every call and returns false when none is found for the key
     * AdType.INTERSTITIAL + "_" + placement. isReady, isReadyNotBoot and show all call it first,
     * so config changes are picked up on each call.
     */
    private boolean initConfig() {
        String str = "UPInterstitialWrapper 传入的广告位: " + mPlacement;
        LogHelper.logInfo(str);
        // In local-default mode the caller's placement is ignored and mPlacement is changed for
        // the rest of the wrapper's life.
        if (OnlineConfig.useLocalDefault) {
            str = AdType.INTERSTITIAL + "_" + "local_default";
            this.mConfig = OnlineConfig.getInstance().getAdConfig(str);
            mPlacement = "local_default";
        } else {
            str = AdType.INTERSTITIAL + "_" + mPlacement;
            this.mConfig = OnlineConfig.getInstance().getAdConfig(str);
        }
        if (this.mConfig != null) {
            return true;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("__ad_type", "interstitial");
        hashMap.put("__ad_id", mPlacement);
        TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(hashMap).log();
        LogHelper.logDebugError("插屏广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
        if (ReportDispatcher.isEnabled()) {
            // mTempRequestId is null here unless a show already captured one.
            EventReporter.reportLoadNok(false, mPlacement, null, mPlacement + " is not exist, can't load any ad.", mTempRequestId);
        }
        return false;
    }

    /**
     * Decides readiness for non-boot scenes and, as a side effect, replaces mRequest and
     * mInterstitialAdapter with a freshly peeked adapter. calledByIsReady true suppresses isReady
     * logging and skips the TriggerHelper.canShow check; secondRequest is passed to peek.
     */
    private boolean isReadyNotBoot(boolean calledByIsReady, boolean secondRequest) {
        try {
            if (!initConfig()) {
                logIsReadyResult(calledByIsReady, false, "config init failed");
                return false;
            } else if (this.mContext == null || this.mContext.get() == null) {
                logIsReadyResult(calledByIsReady, false, "context is null");
                return false;
            } else {
                TriggerParam triggerParam = this.mConfig.getTriggerParam();
                String fallbackPlatform = null;
                // Blocks showing until the configured show time has passed since SDK init: with a
                // show time of 30000 and init 10000 ms ago, 10000 < 30000 so the method returns
                // false with "trigger not time to show". A null trigger param skips this gate
                // entirely.
                if (triggerParam == null || System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() >= triggerParam.getShowTime()) {
                    String str;
                    if (triggerParam == null) {
                        str = null;
                    } else {
                        // The trigger's fallback platform is handed to peek; it stays null when
                        // there is no trigger param.
                        fallbackPlatform = triggerParam.getFallbackPlatform();
                        str = "UPInterstitialWrapper: " + mPlacement + " show_order配置的展示联盟：" + fallbackPlatform;
                        LogHelper.logInfo(str);
                    }
                    str = "UPInterstitialWrapper: " + mPlacement + " peek";
                    LogHelper.logInfo(str);
                    this.mRequest = RequestStrategyFactory.getStrategy(this.mConfig);
                    this.mInterstitialAdapter = this.mRequest.peek(this.mContext.get(),
                            fallbackPlatform, secondRequest);
                    if (this.mInterstitialAdapter == null) {
                        LogHelper.logInfo("UPInterstitialWrapper: " + mPlacement + " peek失败");
                    } else {
                        LogHelper.logInfo("UPInterstitialWrapper: " + mPlacement + " peek成功， 联盟: " + this.mInterstitialAdapter.getType());
                    }
                    // True only if an adapter was peeked, is valid and ready, and either the call
                    // came through load/show (calledByIsReady) or TriggerHelper.canShow allows it.
                    boolean z = !(this.mInterstitialAdapter == null || !this.mInterstitialAdapter.isValid() || !this.mInterstitialAdapter.isReady()) && (calledByIsReady || TriggerHelper.canShow(this.mConfig));
                    LogHelper.logDebugInfo("插屏广告" + mPlacement + " isReady return " + z);
                    logIsReadyResult(calledByIsReady, z, "load result");
                    return z;
                }
                LogHelper.warn("UPInterstitialWrapper: " + mPlacement + " is not time to show, isReady return false");
                LogHelper.logDebugInfo("插屏广告" + mPlacement + " isReady return false");
                logIsReadyResult(calledByIsReady, false, "trigger not time to show");
                return false;
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPInterstitialWrapper isReadyNotBoot: " + e.getMessage());
            LogHelper.logDebugInfo("插屏广告" + mPlacement + " isReady return false");
            logIsReadyResult(calledByIsReady, false, "exception happened");
            return false;
        }
    }

    /**
     * Sends an isReady tracking event only for calls with calledByIsReady false and only when the
     * setting is enabled. Each outcome is throttled to once per 3000 ms on its own timer: false at
     * t=0 is logged, false at t=1000 is dropped, true at t=1500 is logged, and false at t=3000 is
     * logged again.
     */
    private void logIsReadyResult(boolean calledByIsReady, boolean isReady, String msg) {
        if (!calledByIsReady && SettingsManager.getInstance().isReadyLogEnabled()) {
            if (isReady || System.currentTimeMillis() - this.mReadyFalseMills >= 3000) {
                if (!isReady || System.currentTimeMillis() - this.mReadyTrueMills >= 3000) {
                    if (isReady) {
                        this.mReadyTrueMills = System.currentTimeMillis();
                    } else {
                        this.mReadyFalseMills = System.currentTimeMillis();
                    }
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("__ad_id", mPlacement);
                        map.put("__ad_status", isReady ? "1" : "0");
                        // Adapter details are attached only to a positive result, because after a
                        // failed peek the adapter is null or not the one that would be shown.
                        if (isReady && mInterstitialAdapter != null) {
                            if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null || mInterstitialAdapter.getAdConfig().affInfo == null)) {
                                map.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdConfig().affInfo, "UTF-8"));
                            }
                            map.put("__req_id", mInterstitialAdapter.getRequestId());
                        }
                        map.put("__msg", msg);
                        TrackingHelper.build().setKey("_NEW_IL_ISREADY").addParams(map).log();
                    } catch (Throwable th) {
                    }
                }
            }
        }
    }

    /**
     * Called from show directly or from a privacy callback; the listener must be set before show()
     * so no adapter event is missed.
     */
    private void playAd() {
        if (this.mInterstitialAdapter != null) {
            // A new request id is generated here, after show already copied the adapter's previous
            // id into mTempRequestId.
            this.mInterstitialAdapter.generateRequestId();
            this.mInterstitialAdapter.setListener(getBaseAdListener());
            this.mInterstitialAdapter.show();
            if (ReportDispatcher.isEnabled()) {
                String str = null;
                String str2 = null;
                if (!(this.mInterstitialAdapter == null || this.mInterstitialAdapter.getAdConfig() == null)) {
                    str = this.mInterstitialAdapter.getAdConfig().affInfo;
                    str2 = this.mInterstitialAdapter.getRequestId();
                }
                EventReporter.reportIlShowWill(mPlacement, str, "will show the interstitial AD.", str2);
            }
        }
        // The show is recorded with the trigger and the strategy even when no adapter is present.
        TriggerHelper.recordShow(this.mConfig);
        if (this.mRequest != null) {
            this.mRequest.doAfterAdapterShowed(this.mInterstitialAdapter, this.mTempRequestId);
        }
    }

    /**
     * Destroys the current adapter but leaves the field set and mRequest untouched.
     */
    public void destroy() {
        if (this.mInterstitialAdapter != null) {
            this.mInterstitialAdapter.destroy();
        }
    }

    /**
     * Public check that logs its result (calledByIsReady false) and asks peek with secondRequest
     * true.
     */
    public boolean isReady() {
        return isReady(false, true);
    }

    /**
     * Boot-scene placements skip the adapter check: they start a load and report ready right away,
     * while every other scene defers to isReadyNotBoot. Any exception yields false.
     */
    public boolean isReady(boolean calledByIsReady, boolean secondRequest) {
        try {
            if (!initConfig()) {
                logIsReadyResult(calledByIsReady, false, "config init failed");
                return false;
            }
            this.mRequest = RequestStrategyFactory.getStrategy(this.mConfig);
            if (!"boot".equals(this.mConfig.getScene())) {
                return isReadyNotBoot(calledByIsReady, secondRequest);
            }
            if (!(this.mRequest == null || this.mContext == null || this.mContext.get() == null)) {
                this.mRequest.load(this.mContext.get());
            }
            // For boot scenes true is returned even if the load above was skipped for lack of a
            // strategy or context.
            logIsReadyResult(calledByIsReady, true, "ad_type is boot");
            return true;
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("UPInterstitialWrapper isReady: " + e.getMessage());
            LogHelper.logDebugInfo("插屏广告" + mPlacement + " isReady return false");
            logIsReadyResult(calledByIsReady, false, "exception happened");
            return false;
        }
    }

    /**
     * A null callback only logs an error. Otherwise an immediate check with secondRequest true may
     * report success at once; if not, a main-looper handler polls again with secondRequest false.
     */
    public void load(UPInterstitialLoadCallback callback) {
        this.mAdsCallback = callback;
        if (this.mAdsCallback != null) {
            if (isReadyNotBoot(true, true)) {
                if (this.mAdsCallback != null) {
                    this.mAdsCallback.onLoadSuccessed(this.mPlacement);
                    return;
                }
                return;
            } else if (this.mHandler == null) {
                // Polls readiness every 5 seconds, giving up after 12 retries
                this.mHandler = new Handler(Looper.getMainLooper()) {
                    // The first tick runs 5 s after load. Each miss increments the count, so ticks
                    // at 5, 10, …, 60 s raise it to 12, and the 13th tick at 65 s reports
                    // onLoadFailed if the ad is still not ready.
                    int retryCount = 0;

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A success is reported only if a callback is still set; otherwise the
                        // tick falls through to the retry branches.
                        if (isReadyNotBoot(true, false) && mAdsCallback != null) {
                            mAdsCallback.onLoadSuccessed(mPlacement);
                            mHandler = null;
                        } else if (this.retryCount >= 12) {
                            if (mAdsCallback != null) {
                                mAdsCallback.onLoadFailed(mPlacement);
                            }
                            mHandler = null;
                        } else {
                            this.retryCount++;
                            // The mHandler check stops rescheduling if the field was cleared in
                            // the meantime.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(0, 5000);
                            }
                        }
                    }
                };
                this.mHandler.sendEmptyMessageDelayed(0, 5000);
                return;
            } else {
                // A load call while a poll is already pending starts no second poll; only
                // mAdsCallback was replaced above.
                return;
            }
        }
        LogHelper.logDebugError("UPInterstitialLoadCallback， 不要传入null");
    }

    /**
     * Forwards a click reported by the plugin layer, tagged with the current adapter's aff info
     * and request id, or nulls when there is no adapter or config.
     */
    public void reportILDidClick(String msg) {
        String str = null;
        String requestId = null;
        if (!(this.mInterstitialAdapter == null || this.mInterstitialAdapter.getAdConfig() == null)) {
            str = this.mInterstitialAdapter.getAdConfig().affInfo;
            requestId = this.mInterstitialAdapter.getRequestId();
        }
        EventReporter.reportIlPluginShowClick(mPlacement, str, msg, requestId);
    }

    /**
     * Plugin-layer counterpart of the close report, resolved the same way from the current
     * adapter.
     */
    public void reportILDidClose(String msg) {
        String str = null;
        String requestId = null;
        if (!(this.mInterstitialAdapter == null || this.mInterstitialAdapter.getAdConfig() == null)) {
            str = this.mInterstitialAdapter.getAdConfig().affInfo;
            requestId = this.mInterstitialAdapter.getRequestId();
        }
        EventReporter.reportIlPluginShowClose(mPlacement, str, msg, requestId);
    }

    /**
     * Plugin-layer counterpart of the show report, resolved the same way from the current adapter.
     */
    public void reportILDidShow(String msg) {
        String str = null;
        String requestId = null;
        if (!(this.mInterstitialAdapter == null || this.mInterstitialAdapter.getAdConfig() == null)) {
            str = this.mInterstitialAdapter.getAdConfig().affInfo;
            requestId = this.mInterstitialAdapter.getRequestId();
        }
        EventReporter.reportIlPluginShowDid(mPlacement, str, msg, requestId);
    }

    /**
     * The listener is read when each adapter event fires, so it can be set or replaced at any time
     * before or after show.
     */
    public void setUpInterstitialAdListener(UPInterstitialAdListener listener) {
        this.mUPInterstitialAdListener = listener;
    }

    /**
     * Does nothing if no config is found. Otherwise, for boot scenes, it triggers a load with the
     * existing strategy and then schedules the real readiness check and display on the main thread
     * after the delay.
     */
    public void show() {
        if (initConfig()) {
            LogHelper.logInfo("UPInterstitialWrapper 插屏广告" + mPlacement + "展示被调用");
            if ("boot".equals(this.mConfig.getScene()) && this.mRequest != null && this.mContext != null && this.mContext.get() != null) {
                this.mRequest.load(this.mContext.get());
            }
            // The delay is minDelay plus a random share of the gap, cast to long: min 1000, max
            // 3000 and a random value of 0.5 give 1000 + 1000 = 2000 ms.
            long minDelay = this.mConfig.getMinDelay();
            // Show after a random delay between the configured min and max
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The check runs again when the task fires, with calledByIsReady true, so
                        // the trigger's canShow check is skipped and mInterstitialAdapter is
                        // replaced by a fresh peek.
                        if (isReadyNotBoot(true, false) && mInterstitialAdapter != null) {
                            mTempRequestId = mInterstitialAdapter.getRequestId();
                            LogHelper.logInfo("UPInterstitialWrapper 插屏广告" + mPlacement + "展示" + ", 联盟：" + mInterstitialAdapter.getAdConfig().affName);
                            // Stamps this wrapper's placement onto the adapter config before it is
                            // shown (as the reward wrapper does; placementId is the network's own id).
                            mInterstitialAdapter.getAdConfig().adName = mPlacement;
                            try {
                                HashMap<String, String> map = new HashMap<>();
                                if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null || mInterstitialAdapter.getAdConfig().affInfo == null)) {
                                    map.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdConfig().affInfo, "UTF-8"));
                                }
                                map.put("__ad_id", mPlacement);
                                map.put("__req_id", mTempRequestId);
                                // isReadyNotBoot has just rebuilt mRequest, so these names come
                                // from the current strategy.
                                String readyAffNames = getReadyAffNames();
                                LogHelper.logInfo("UPInterstitialWrapper: " + mPlacement + " 加载成功联盟：" + readyAffNames);
                                map.put("__aff_ready", readyAffNames);
                                TrackingHelper.build().setKey("_NEW_IL_SHOW").addParams(map).log();
                            } catch (Throwable th) {
                            }
                            try {
                                HashMap<String, String> map2 = new HashMap<>();
                                if (!(mInterstitialAdapter == null || mInterstitialAdapter.getAdConfig() == null || mInterstitialAdapter.getAdConfig().affInfo == null)) {
                                    map2.put("__aff_info", URLEncoder.encode(mInterstitialAdapter.getAdConfig().affInfo, "UTF-8"));
                                }
                                // Position is tracked as a string under __res_type, together with
                                // the request id captured above.
                                map2.put("__res_type", mInterstitialAdapter.getPosition() + "");
                                map2.put("__req_id", mTempRequestId);
                                TrackingHelper.build().setKey("_NEW_IL_SHOW_RES").addParams(map2).log();
                            } catch (Throwable th2) {
                            }
                            final Context context = UPAdsSdk.getContext();
                            // When the privacy prompt is needed, the ad is not shown now. Both
                            // callbacks first play the ad and then store the user's choice, so the
                            // ad appears whether the user accepts or picks the other answer.
                            if (AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)) {
                                UPAccessPrivacyInfoNotifyActivity.setStatusCallBack(new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                                    @Override
                                    public void onAccessPrivacyInfoAccepted() {
                                        playAd();
                                        UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                                    }

                                    @Override
                                    public void onAccessPrivacyInfoDefined() {
                                        playAd();
                                        UPAdsSdk.updateAccessPrivacyInfoStatus(context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                                    }
                                });
                                Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                                intent.addFlags(268435456);
                                context.startActivity(intent);
                                return;
                            }
                            // Without a pending privacy question the ad is played immediately on
                            // this main-thread task.
                            playAd();
                            return;
                        }
                        LogHelper.logDebugWarn("插屏广告" + mPlacement + "没有达到显示条件");
                    } catch (Throwable e) {
                        LogHelper.error(e.getMessage());
                        TrackingHelper.build().error("UPInterstitialWrapper show: " + e.getMessage());
                    }
                }
            }, minDelay + ((long) ((this.mConfig.getMaxDelay() - minDelay) * Math.random())));
        }
    }
}
