/*
 * Wraps one rewarded-video placement. It looks up the placement's online config, asks a request
 * strategy for a ready adapter and shows it, then turns the adapter's lifecycle callbacks into app
 * listener calls, event reports and tracking logs. isReady refreshes the config and strategy and
 * stores the peeked adapter in mRewardVideoAdapter. show and the shared listener then work on that
 * adapter, with show copying its request id and ad config into mTempRequestId and mTempAffInfo for
 * the current showing. load polls isReady on the main looper until an ad is ready or retries run
 * out, and each close schedules a reload one minute later. When the config turns ads off, isReady
 * returns true and show grants the reward at once without playing anything.
 */
package com.up.ads.wrapper.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.BaseAdListener;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.config.PlacementConfig;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.manager.trigger.TriggerHelper;
import com.up.ads.manager.trigger.TriggerParam;
import com.up.ads.reporter.EventReporter;
import com.up.ads.reporter.ReportDispatcher;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Most fields are written by isReady and show and read later by the adapter callbacks, so one
 * instance tracks one showing at a time; the close handling and show body are posted to the main
 * thread.
 */
public class UPRewardVideoWrapper {

    /**
     * Callback from the most recent load call; each load replaces it, and a poll already running
     * reports to the new one.
     */
    protected UPRewardVideoLoadCallback mAdsCallback;
    /**
     * Ad config of the adapter picked in show, with adName set to the app's placement; its
     * platform and description drive the reward rule and every tracking event of the showing.
     */
    protected AdConfig2 mTempAffInfo;

    /**
     * Adapter returned by the last peek in isReady; any isReady call, including the app's own
     * readiness checks, overwrites it.
     */
    private BaseAdAdapter mRewardVideoAdapter;
    private UPRewardVideoAdListener mAdListener;
    private RequestStrategy<BaseAdAdapter> mRequest;
    private PlacementConfig mConfig;
    private Handler mHandler;
    /**
     * Time of the last accepted show call; together with mWaitingShown it drops repeat calls made
     * within 15000 ms of it.
     */
    private long mLastShowClickTime;
    private boolean mWaitingShown;
    /**
     * Request id taken from the adapter in show, before playAd makes the adapter generate a new
     * one; every report for that showing carries this value.
     */
    private String mTempRequestId;
    /**
     * Placement string the app passed to show; sent as __cp_ad_id and used as the key for the
     * click-reward setting.
     */
    private String mCpPlacement;
    /**
     * Internal placement id set by initConfig, either "rewarded_video" or "local_default", sent as
     * __ad_id.
     */
    private String mPlacement;
    /**
     * Times of the last logged ready and not-ready results, letting logIsReadyResult log each
     * outcome at most once per 3000 ms.
     */
    private long mReadyTrueMills;
    private long mReadyFalseMills;
    /**
     * Set by playAd and cleared by the first onAdOpened, so the show-ok event is logged once per
     * playAd even if opened fires again.
     */
    private boolean mLogShowOk;

    /**
     * The activity is only null-checked, not kept. A failed lookup is logged and leaves mConfig or
     * mRequest null; isReady rebuilds both on its next call.
     */
    protected UPRewardVideoWrapper(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        } else {
            try {
                // Same key initConfig uses when local defaults are off.
                mConfig = OnlineConfig.getInstance().getPlacementConfig(AdType.REWARDVIDEO
                        + "_rewarded_video");
                if (mConfig != null) {
                    mRequest = RequestStrategyFactory.getStrategy(mConfig);
                }
            } catch (Throwable t) {
                LogHelper.error(t.getMessage());
                TrackingHelper.build().error("UPRewardVideoWrapper construct: " + t.getMessage());
            }
        }
    }

    /**
     * Description of the current adapter's config for reports, or "" when the adapter or its
     * config is missing.
     */
    private String getAffinfoJson() {
        return (mRewardVideoAdapter == null || mRewardVideoAdapter.getAdConfig() == null) ? "" :
                mRewardVideoAdapter.getAdConfig().description;
    }

    /**
     * Built once and reused for every adapter passed to playAd, so the per-showing fields inside
     * it are reset in onAdOpened.
     */
    private BaseAdListener mBaseAdListener;

    private BaseAdListener getBaseAdListener() {
        if (mBaseAdListener == null) {
            mBaseAdListener = new BaseAdListener() {
                // Per-showing state: when the ad opened, whether the adapter reported a reward,
                // whether reward is decided by a click, and whether a click happened.
                private long showStartMillis = 0l;
                private boolean rewarded = false;
                private boolean rewardOnClick = false;
                private boolean clicked = false;


                // True only when the ad's platform is not the ADMOB_NEW one and the setting string
                // for mCpPlacement is JSON with rewarded_type 1; empty or unparsable values and
                // any exception give false. Example: {"rewarded_type":1} gives true,
                // {"rewarded_type":2} gives false.
                private boolean isClickRewardConfigured() {
                    try {
                        if (mTempAffInfo != null) {
                            if (mTempAffInfo.platform.equals(AdPlatform.ADMOB_NEW.getPlatformName())) {
                                return false;
                            }
                        }
                        String value = UPAdsSdk.getAbtConfigString(mCpPlacement);
                        if (!TextUtils.isEmpty(value)) {
                            JSONObject json = new JSONObject(value);
                            if (json.optInt("rewarded_type") == 1) {
                                return true;
                            }
                        }
                    } catch (Throwable ignore) {
                    }
                    return false;
                }

                @Override
                public void onAdOpened() {
                    LogHelper.logInfo("UPRewardVideoWrapper onAdOpened");
                    // Reset here because the listener outlives each showing; rewardOnClick is
                    // fixed at open time, so a setting change mid-showing does not alter the rule
                    // used on close.
                    showStartMillis = System.currentTimeMillis();
                    rewarded = false;
                    rewardOnClick = isClickRewardConfigured();
                    clicked = false;
                    if (mAdListener != null) {
                        mAdListener.onVideoAdDisplayed();
                    }
                    if (ReportDispatcher.isEnabled()) {
                        EventReporter.reportRdShowDid(mPlacement, getAffinfoJson(),
                                "did show the video AD.", mTempRequestId);
                    }
                    try {
                        // mLogShowOk is cleared before logging, so a second open in the same
                        // playAd sends no second show-ok event.
                        if (mTempAffInfo != null && mLogShowOk) {
                            mLogShowOk = false;
                            HashMap<String, String> params = new HashMap<>();

                            if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                            }
                            params.put("__ad_id", mPlacement);
                            params.put("__cp_ad_id", mCpPlacement);
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_RDA_SHOWOK").addParams(params).log();
                        }
                    } catch (Throwable t) {
                        LogHelper.error(t.getMessage());
                        TrackingHelper.build().error("UPRewardVideoWrapper onAdOpened: " + t.getMessage());
                    } finally {
                        // In finally so the next show call is let through even if building the
                        // tracking event throws.
                        mWaitingShown = false;
                    }
                }

                @Override
                public void onAdRewarded() {
                    LogHelper.logInfo("UPRewardVideoWrapper onAdRewarded");
                    rewarded = true;
                }

                @Override
                public void onAdClosed() {
                    LogHelper.logInfo("UPRewardVideoWrapper onAdClosed");
                    try {
                        // Destroys the shown adapter before the reload; errors are swallowed so
                        // the close handling below still runs.
                        if (mRewardVideoAdapter != null) {
                            mRewardVideoAdapter.destroy();
                        }
                    } catch (Throwable ignore) {
                    }
                    if (mRequest != null) {
                        final Context context = UPAdsSdk.getContext();
                        if (context != null) {
                            // Reloads through the strategy on a worker thread 60000 ms after
                            // close, so another ad can be ready for the next show.
                            Helper.runOnWorkThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRequest.load(context);
                                }
                            }, 60000);
                        }
                    }

                    // The reward decision and app callbacks run on the main thread, after the
                    // adapter has been destroyed above.
                    Helper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean reward;
                                long duration = 0l;

                                // Three rules: in click mode the reward follows the click flag;
                                // for a fixed group of platforms it follows onAdRewarded;
                                // otherwise watch time in whole seconds is compared with the
                                // config minimum.
                                if (rewardOnClick) {
                                    LogHelper.logInfo("UPRewardVideoWrapper " + "按照click事件发奖励");
                                    reward = clicked;
                                } else {
                                    // Milliseconds times 0.001 is cast to long, dropping the
                                    // fraction: opened at 10000 ms and closed at 24500 ms gives
                                    // 14. A start of 0 means no open was seen and gives 0; the
                                    // reset makes a second close without an open give 0 too.
                                    duration = showStartMillis <= 0 ? 0 : (long) ((System.currentTimeMillis() - showStartMillis) * 0.001);
                                    showStartMillis = 0l;
                                    if (mTempAffInfo != null && (mTempAffInfo.platform.equals(AdPlatform.ADMOB.getPlatformName())
                                            || mTempAffInfo.platform.equals(AdPlatform.MAIO.getPlatformName())
                                            || mTempAffInfo.platform.equals(AdPlatform.NEND.getPlatformName())
                                            || mTempAffInfo.platform.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                                            || mTempAffInfo.platform.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()))	) {
                                        reward = rewarded;
                                    } else {
                                        LogHelper.logInfo("UPRewardVideoWrapper 观看时间：" + duration
                                                + ", 发奖励的最小观看时间：" + mConfig.getMinWatchTime());
                                        // Equal counts as watched: duration 14 against a minimum
                                        // of 14 gives a reward, against 15 it does not.
                                        reward = !(duration < mConfig.getMinWatchTime());
                                    }
                                }

                                // The no-reward message always cites duration, which stays 0 in
                                // click mode and for the fixed platform group.
                                if (!reward) {
                                    LogHelper.logInfo("UPRewardVideoWrapper " + "不发奖励, 联盟：" + (mTempAffInfo != null ? mTempAffInfo.platform : null));
                                    if (mAdListener != null) {
                                        mAdListener.onVideoAdDontReward("Video watched time too short, videoTime : " + duration);
                                    }
                                    if (ReportDispatcher.isEnabled()) {
                                        EventReporter.reportRdShowNoReward(mPlacement, getAffinfoJson(),
                                                "Video watched time too short, watch Time:" + duration + ", limited time: " + mConfig.getMinWatchTime(),
                                                mTempRequestId);
                                    }
                                    try {
                                        if (mTempAffInfo != null) {
                                            HashMap<String, String> params = new HashMap<String, String>();

                                            if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                                params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                                            }
                                            params.put("__ad_id", mPlacement);
                                            params.put("__cp_ad_id", mCpPlacement);
                                            params.put("__req_id", mTempRequestId);
                                            TrackingHelper.build().setKey("_NEW_RDA_REWARDNOK").addParams(params).log();
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                } else {
                                    LogHelper.logInfo("UPRewardVideoWrapper " + "发奖励, 联盟：" + (mTempAffInfo != null ? mTempAffInfo.platform : null));
                                    if (mAdListener != null) {
                                        mAdListener.onVideoAdReward();
                                    }
                                    if (ReportDispatcher.isEnabled()) {
                                        EventReporter.reportRdShowGivenReward(
                                                mPlacement, getAffinfoJson(),
                                                "mAdListener.onVideoAdReward() is called: " + (mAdListener == null ? "NO" : "YES"),
                                                mTempRequestId);
                                    }
                                    try {
                                        if (mTempAffInfo != null) {
                                            HashMap<String, String> params = new HashMap<String, String>();

                                            if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                                params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                                            }
                                            params.put("__ad_id", mPlacement);
                                            params.put("__cp_ad_id", mCpPlacement);
                                            params.put("__req_id", mTempRequestId);
                                            TrackingHelper.build().setKey("_NEW_RDA_REWARDOK").addParams(params).log();
                                        }
                                    } catch (Throwable ignore) {
                                    }
                                }
                                // Closed is sent after the reward or no-reward call in both
                                // branches, so the app always learns the outcome first.
                                if (mAdListener != null) {
                                    mAdListener.onVideoAdClosed();
                                }
                                if (ReportDispatcher.isEnabled()) {
                                    EventReporter.reportRdShowClose(
                                            mPlacement, getAffinfoJson(),
                                            " mAdListener.onVideoAdClosed() is called: " + (mAdListener == null ? "NO" : "YES"),
                                            mTempRequestId);
                                }

                                // Close event is logged only when show captured an ad config; the
                                // reports above are sent either way.
                                if (mTempAffInfo != null) {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                        params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                                    }
                                    params.put("__ad_id", mPlacement);
                                    params.put("__cp_ad_id", mCpPlacement);
                                    params.put("__req_id", mTempRequestId);
                                    TrackingHelper.build().setKey("_NEW_RDA_CLOSE").addParams(params).log();
                                }

                            } catch (Throwable t) {
                                LogHelper.error(t.getMessage());
                                TrackingHelper.build().error("UPRewardVideoWrapper onAdClosed: " + t.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onAdClicked() {
                    LogHelper.logInfo("UPRewardVideoWrapper onAdClicked");
                    // Read on close only when rewardOnClick was set at open.
                    clicked = true;
                    if (mAdListener != null) {
                        mAdListener.onVideoAdClicked();
                    }
                    if (ReportDispatcher.isEnabled()) {
                        EventReporter.reportRdShowClick(
                                mPlacement, getAffinfoJson(),
                                "mAdListener.onVideoAdClicked() is called: " + (mAdListener == null ? "NO" : "YES"),
                                mTempRequestId);
                    }
                    try {
                        if (mTempAffInfo != null) {
                            HashMap<String, String> params = new HashMap<String, String>();

                            if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                            }
                            params.put("__ad_id", mPlacement);
                            params.put("__cp_ad_id", mCpPlacement);
                            params.put("__req_id", mTempRequestId);
                            TrackingHelper.build().setKey("_NEW_RDA_CLICK").addParams(params).log();
                        }
                    } catch (Throwable t) {
                        LogHelper.error(t.getMessage());
                        TrackingHelper.build().error("UPRewardVideoWrapper onAdClicked: " + t.getMessage());
                    }
                }
            };
        }
        return mBaseAdListener;
    }

    /**
     * Each ready name gets a "|||" prefix, and substring(3) drops the first one: {a, b} builds
     * "|||a|||b" and returns "a|||b". An empty set makes substring(3) throw, which is caught to
     * return "". HashSet gives no fixed order.
     */
    private String getReadyAffNames() {
        StringBuffer affs = new StringBuffer();
        HashSet<String> names = mRequest.getReadyAffNames();
        for (String name : names) {
            affs.append("|||");
            affs.append(name);
        }
        try {
            return affs.substring(3);
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * Reloads the placement config on every call, picking key and mPlacement from
     * OnlineConfig.useLocalDefault. With no config it logs a not-found event and a load failure
     * report and returns false, and callers stop there.
     */
    private boolean initConfig() {
        if (!OnlineConfig.useLocalDefault) {
            mConfig = OnlineConfig.getInstance().getPlacementConfig(AdType.REWARDVIDEO
                    + "_rewarded_video");
            mPlacement = "rewarded_video";
        } else {
            mConfig = OnlineConfig.getInstance().getPlacementConfig(AdType.REWARDVIDEO
                    + "_local_default");
            mPlacement = "local_default";
        }
        if (mConfig != null) {
            return true;
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("__ad_type", "rewarded_video");
            params.put("__ad_id", mPlacement);
            TrackingHelper.build().setKey("_NEW_NT_FOUND_ADID").addParams(params).log();

            LogHelper.logDebugError("视频广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            if (ReportDispatcher.isEnabled()) {
                EventReporter.reportLoadNok(true, mPlacement, null,
                        mPlacement + " is not exist, can't load any ad.",
                        mTempRequestId);
            }
            return false;
        }
    }

    /**
     * Skips logging for load and show calls, when settings are disabled, or when the same outcome
     * was logged within 3000 ms. Ready and not-ready are throttled apart: false at 0 ms is logged,
     * false at 1000 ms skipped, true at 1500 ms logged.
     */
    private void logIsReadyResult(boolean willLoad, boolean ready, String msg) {
        if (willLoad || !SettingsManager.getInstance().isEnabled()
                || (!ready && System.currentTimeMillis() - mReadyFalseMills < 3000)
                || (ready && System.currentTimeMillis() - mReadyTrueMills < 3000)) {
            return;
        }
        if (ready) {
            mReadyTrueMills = System.currentTimeMillis();
        } else {
            mReadyFalseMills = System.currentTimeMillis();
        }
        try {
            HashMap<String, String> params = new HashMap<>();

            params.put("__ad_status", ready ? "1" : "0");
            // Ad details and request id are added only for ready results.
            if (ready && mRewardVideoAdapter != null) {
                if (mRewardVideoAdapter != null && mRewardVideoAdapter.getAdConfig() != null
                        && mRewardVideoAdapter.getAdConfig().description != null) {
                    params.put("__aff_info", URLEncoder.encode(mRewardVideoAdapter.getAdConfig().description, "UTF-8"));
                }
                params.put("__req_id", mRewardVideoAdapter.getRequestId());
            }
            params.put("__msg", msg);
            TrackingHelper.build().setKey("_NEW_RDA_ISREADY").addParams(params).log();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Makes a new request id and attaches the shared listener before show, so this showing's
     * callbacks reach it. Show recording and doAfterAdapterShowed still run with no adapter.
     */
    private void playAd() {
        if (mRewardVideoAdapter != null) {
            mRewardVideoAdapter.generateRequestId();
            mLogShowOk = true;
            mRewardVideoAdapter.setListener(getBaseAdListener());
            mRewardVideoAdapter.show();
            if (ReportDispatcher.isEnabled()) {
                EventReporter.reportRdShowWill(mPlacement, getAffinfoJson(),
                        "will show the video AD.", mTempRequestId);
            }
        }
        // Recorded shows are what TriggerHelper.canShow checks in later app-facing isReady calls.
        TriggerHelper.recordShow(mConfig);
        if (mRequest != null) {
            mRequest.doAfterAdapterShowed(mRewardVideoAdapter, mTempRequestId);
        }
    }

    /**
     * Destroys only the current adapter; the strategy, listener and config stay for later calls.
     */
    public void destroy() {
        if (mRewardVideoAdapter != null) {
            mRewardVideoAdapter.destroy();
        }
    }

    /**
     * App-facing check: willLoadAndShow is false, so the result must also pass
     * TriggerHelper.canShow and is logged.
     */
    public boolean isReady() {
        return isReady(false, true);
    }

    /**
     * willLoadAndShow is true from load and show, which skips canShow and result logging;
     * fromCpIsReady is handed to peek. Refreshes config, returns true at once when ads are off,
     * otherwise rebuilds the strategy, may load, applies the trigger time and peeks an adapter.
     */
    public boolean isReady(boolean willLoadAndShow, boolean fromCpIsReady) {
        try {
            final Context context = UPAdsSdk.getContext();

            if (!initConfig()) {
                logIsReadyResult(willLoadAndShow, false, "config init failed");
                return false;
            }

            if (mConfig.isShowAd()) {
                LogHelper.logInfo("UPRewardVideoWrapper: show_ad is true");

                // A fresh strategy each call, built from the config just loaded.
                mRequest = RequestStrategyFactory.getStrategy(mConfig);
                // Loads only inside the init delay window: with a delay of 10000 ms, 4000 ms after
                // SDK init triggers a load here, 12000 ms does not.
                if (System.currentTimeMillis() - UPAdsSdk.getInitTimestamp()
                        < SettingsManager.getInstance().getInitDelay(AdType.REWARDVIDEO)) {
                    mRequest.load(context);//从服务器拉取广告
                }

                TriggerParam triggerParam = mConfig.getTriggerParam();
                // Before the trigger's show time, counted from SDK init, the result is false
                // whatever ads are loaded.
                if (triggerParam != null && (System.currentTimeMillis()
                        - UPAdsSdk.getInitTimestamp() < triggerParam.getShowTime())) {
                    LogHelper.warn("UPRewardVideoWrapper is not time to show, isReady return false");

                    LogHelper.logDebugInfo("视频广告 isReady return false");
                    logIsReadyResult(willLoadAndShow, false, "trigger not time to show");
                    return false;
                }
                String aff = null;
                if (triggerParam != null) {
                    aff = triggerParam.getPlatform();
                    LogHelper.logInfo("UPRewardVideoWrapper show_order配置的展示联盟：" + aff);
                }

                LogHelper.logInfo("UPRewardVideoWrapper " + "peek");
                // Kept in the field so show can use the adapter found by its own isReady call.
                mRewardVideoAdapter = mRequest.peek(context, aff, fromCpIsReady);
                if (mRewardVideoAdapter == null) {
                    LogHelper.logInfo("UPRewardVideoWrapper " + "peek失败");
                } else {
                    LogHelper.logInfo("UPRewardVideoWrapper " + "peek成功， "
                            + "联盟: " + mRewardVideoAdapter.getType());
                }
                boolean isReady = mRewardVideoAdapter != null
                        && mRewardVideoAdapter.isValid()
                        && mRewardVideoAdapter.isReady();
                // TriggerHelper.canShow limits only app-facing checks; load and show skip it.
                boolean ret = willLoadAndShow ? isReady : (isReady && TriggerHelper.canShow(mConfig));
                LogHelper.logDebugInfo("视频广告 isReady return " + ret);
                logIsReadyResult(willLoadAndShow, ret, "load result");
                return ret;
            } else {
                //不播放广告，直接向用户发奖励
                LogHelper.logInfo("UPRewardVideoWrapper: show_ad is false, isReady return true");

                LogHelper.logDebugInfo("视频广告 isReady return true");
                logIsReadyResult(willLoadAndShow, true, "config show_ad is false");
                return true;
            }
        } catch (Throwable t) {
            LogHelper.error(t.getMessage());
            TrackingHelper.build().error("UPRewardVideoWrapper isReady: " + t.getMessage());

            LogHelper.logDebugInfo("视频广告 isReady return false");
            logIsReadyResult(willLoadAndShow, false, "exception happened");
            return false;
        }
    }

    /**
     * A null callback only logs an error. If ready, success is reported at once; otherwise a
     * main-looper Handler checks every 5000 ms. The check at 5000·n ms sees retryCount n-1, so
     * failure comes on the 13th check, about 65000 ms after load.
     */
    public void load(UPRewardVideoLoadCallback callback) {
        mAdsCallback = callback;
        if (mAdsCallback != null) {
            if (!isReady(true, true)) {
                //如果需要5秒钟后发送callback
                if (mHandler == null) {
                    // Created only when no poll is running; a load during a poll just swaps the
                    // callback.
                    mHandler = new Handler(Looper.getMainLooper()) {
                        int retryCount = 0;

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // fromCpIsReady is false here, unlike the first check in load.
                            if (isReady(true, false) && mAdsCallback != null) {
                                mAdsCallback.onLoadSuccessed();
                                // Clearing the field lets a later load start a new poll.
                                mHandler = null;
                            } else if (retryCount >= 12) {
                                if (mAdsCallback != null) {
                                    mAdsCallback.onLoadFailed();
                                }
                                mHandler = null;
                            } else {
                                retryCount++;
                                // A cleared field stops the reschedule, ending the poll.
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(0, 5000L);
                                }
                            }

                        }
                    };
                    mHandler.sendEmptyMessageDelayed(0, 5000L);
                }
            } else {
                if (mAdsCallback != null) {
                    mAdsCallback.onLoadSuccessed();
                }
            }
        } else {
            LogHelper.logDebugError("请传入正确的UPRewardVideoLoadCallback， 不要传入null");
        }
    }

    /**
     * Needs either preload flag and an existing strategy; before the first isReady or a working
     * constructor lookup, mRequest is null and nothing happens.
     */
    protected void preloadAd() {
        if (OnlineConfig.getInstance().preloadEnabled || OnlineConfig.getInstance().preloadAllowed) {
            Context context = UPAdsSdk.getContext();
            if (context != null && mRequest != null) {
                mRequest.preload(context);
            }
        }
    }

    /**
     * The plugin report methods use the app placement mCpPlacement rather than mPlacement, with
     * the current adapter's description and the last show's request id.
     */
    public void reportPluginShow(String pluginId) {
        EventReporter.reportRdPluginShowWill(mCpPlacement, getAffinfoJson(),
                pluginId, mTempRequestId);
    }

    public void reportPluginShowDid(String pluginId) {
        EventReporter.reportRdPluginShowDid(mCpPlacement, getAffinfoJson(),
                pluginId, mTempRequestId);
    }

    public void reportRDRewardCancel(String pluginId) {
        EventReporter.reportRdPluginShowNoReward(mCpPlacement, getAffinfoJson(),
                pluginId, mTempRequestId);
    }

    public void reportRDRewardClick(String pluginId) {
        EventReporter.reportRdPluginShowClick(mCpPlacement, getAffinfoJson(),
                pluginId, mTempRequestId);
    }

    public void reportRDRewardClose(String pluginId) {
        EventReporter.reportRdPluginShowClose(mCpPlacement, getAffinfoJson(),
                pluginId, mTempRequestId);
    }

    public void reportRDRewardGiven(String pluginId) {
        EventReporter.reportRdPluginShowGivenReward(mCpPlacement, getAffinfoJson(),
                pluginId, mTempRequestId);
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Refreshes config, rejects an empty placement and drops repeat calls within 15 s of a pending
     * show, then on the main thread either grants the reward without an ad or re-checks readiness,
     * logs and plays.
     */
    public void show(final String placement) {
        if (!initConfig()) {
            return;
        }
        if (!TextUtils.isEmpty(placement)) {
            LogHelper.logInfo("UPRewardVideoWrapper 传入的广告位: " + placement);
            // ignore repeated show calls within 15 seconds while a show is pending
            if (mWaitingShown && System.currentTimeMillis() - mLastShowClickTime < 15000) {
                LogHelper.logDebugWarn("UPRewardVideoWrapper 连续点击播放，忽略此次点击");
                return;
            }
            // Set before posting, so quick repeat calls are dropped before the runnable runs; only
            // onAdOpened and the no-ad path below clear it, otherwise it lapses after 15 s.
            mWaitingShown = true;
            mLastShowClickTime = System.currentTimeMillis();

            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCpPlacement = placement;
                        // No-ad path: reward then closed are sent with no ad shown; the request id
                        // comes from whatever adapter was last peeked and may be null.
                        if (!mConfig.isShowAd()) {
                            LogHelper.logDebugInfo("根据配置，不播放视频直接向用户发奖励");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("__aff_info", "");
                            params.put("__ad_id", mPlacement);
                            params.put("__cp_ad_id", mCpPlacement);
                            params.put("__req_id", mRewardVideoAdapter != null ? mRewardVideoAdapter.getRequestId() : null);
                            TrackingHelper.build().setKey("_NEW_RDA_SHOW_SKIP").addParams(params).log();
                            if (mAdListener != null) {
                                mAdListener.onVideoAdReward();
                                mAdListener.onVideoAdClosed();
                            }
                            if (ReportDispatcher.isEnabled()) {
                                EventReporter.reportRdShowGivenReward(placement, getAffinfoJson(),
                                        "According to config, do not play video directly to give the user award.",
                                        mRewardVideoAdapter != null ? mRewardVideoAdapter.getRequestId() : null);
                            }
                            mWaitingShown = false;
                        } else if (isReady(true, false) && mRewardVideoAdapter != null) {
                            // Captured before playAd so reports of this showing use these values.
                            mTempRequestId = mRewardVideoAdapter.getRequestId();
                            mTempAffInfo = mRewardVideoAdapter.getAdConfig();
                            if (mTempAffInfo != null) {
                                mTempAffInfo.adName = mCpPlacement;
                            }

                            try {
                                if (mTempAffInfo != null) {
                                    LogHelper.logDebugInfo("视频广告展示,联盟：" + mTempAffInfo.platform);
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                        params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                                    }
                                    params.put("__ad_id", mPlacement);
                                    params.put("__cp_ad_id", mCpPlacement);
                                    params.put("__req_id", mTempRequestId);
                                    // Names of all adapters ready at show time, joined by "|||",
                                    // go into the show event.
                                    String affs = getReadyAffNames();
                                    LogHelper.logInfo("UPRewardVideoWrapper: 加载成功联盟：" + affs);
                                    params.put("__aff_ready", affs);
                                    TrackingHelper.build().setKey("_NEW_RDA_SHOW").addParams(params).log();
                                }
                            } catch (Throwable ignore) {
                            }
                            try {
                                if (mTempAffInfo != null) {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    if (mTempAffInfo != null && mTempAffInfo.description != null) {
                                        params.put("__aff_info", URLEncoder.encode(mTempAffInfo.description, "UTF-8"));
                                    }
                                    // Adapter position sent as the __res_type value.
                                    params.put("__res_type", "" + mRewardVideoAdapter.getPosition());
                                    params.put("__req_id", mTempRequestId);
                                    TrackingHelper.build().setKey("_NEW_RDA_SHOW_RES").addParams(params).log();
                                }
                            } catch (Throwable ignore) {
                            }

                            final Context context = UPAdsSdk.getContext();

                            // If the privacy prompt is needed, a callback is passed to the notice
                            // activity first; either of its results plays the ad and stores that
                            // status.
                            if (!AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(context)) {
                                playAd();
                            } else {
                                UPAccessPrivacyInfoNotifyActivity.start(
                                        new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
                                            @Override
                                            public void onAccessPrivacyInfoAccepted() {
                                                playAd();
                                                UPAdsSdk.updateAccessPrivacyInfoStatus(context,
                                                        AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                                            }

                                            @Override
                                            public void onAccessPrivacyInfoDefined() {
                                                playAd();
                                                UPAdsSdk.updateAccessPrivacyInfoStatus(context,
                                                        AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                                            }
                                        }
                                );
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context
                                // is not an Activity.
                                Intent intent = new Intent(context, UPAccessPrivacyInfoNotifyActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } else {
                            // No callback is sent here and mWaitingShown stays set, so further
                            // show calls are dropped until 15 s have passed.
                            LogHelper.logDebugWarn("视频广告没有达到显示条件");
                        }
                    } catch (Throwable t) {
                        LogHelper.error(t.getMessage());
                        TrackingHelper.build().error("UPRewardVideoWrapper show: " + t.getMessage());
                    }
                }
            });
        } else {
            LogHelper.logDebugWarn("请传入有效的广告位信息，用来以后统计用户行为");
        }
    }

}
