/*
 * Wraps an exit-ad adapter behind a simple isReady/show API and reports its lifecycle to an
 * optional public listener and to tracking. isReady looks up the exit ad config from OnlineConfig
 * and builds a request strategy from it. It keeps the current adapter if that adapter is loaded
 * and ready; otherwise it peeks a new one and attaches the shared internal listener. show only
 * works after isReady has stored a config, and it re-checks readiness on the main thread before
 * displaying. Adapter callbacks pass through the internal listener, which notifies the public
 * listener first and then logs tracking events carrying the ad id and request id.
 */
package com.up.ads.wrapper.exit;

import android.content.Context;

import com.up.ads.adapter.common.AdType;
import com.up.ads.adapter.exit.ExitListener;
import com.up.ads.adapter.exit.base.BaseExitAdapter;
import com.up.ads.manager.config.AdConfig;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.strategy.RequestStrategy;
import com.up.ads.manager.strategy.RequestStrategyFactory;
import com.up.ads.tool.Helper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.LogHelper;

import java.net.URLEncoder;
import java.util.HashMap;

public class UPExitWrapper {

    /**
     * Current adapter, replaced in isReady whenever the old one is not loaded and ready; the
     * callbacks and show read whatever adapter is here at the time.
     */
    private BaseExitAdapter mExitAdapter;
    private Context mContext;

    private UPExitAdListener mUpExitListener;

    /**
     * Assigned only in isReady, so show does nothing until isReady has run and found a config.
     */
    private AdConfig mConfig;

    private RequestStrategy<BaseExitAdapter> mRequest;

    /**
     * Either "exit_ads" or "local_default", matching the config key chosen in isReady; it is sent
     * as __ad_id when no config is found.
     */
    private String mPlacement;

    protected UPExitWrapper(Context context) {
        // The application context is kept instead of the caller's context, so the wrapper does not
        // hold on to the passed-in context.
        mContext = context.getApplicationContext();
    }

    /**
     * This one listener instance is attached to every adapter that isReady keeps or peeks, so all
     * adapters report through the same callbacks.
     */
    private ExitListener mExitListener = new ExitListener() {
        @Override
        public void onExit() {
            LogHelper.logInfo("UPExitWrapper onExit");
            if (mUpExitListener != null) {
                mUpExitListener.onExit();
            }
        }

        @Override
        public void onCancel() {
            LogHelper.logInfo("UPExitWrapper onCancel");
            if (mUpExitListener != null) {
                mUpExitListener.onCancel();
            }
        }

        @Override
        public void onClickMore() {
            LogHelper.logInfo("UPExitWrapper onClickMore");
            if (mUpExitListener != null) {
                mUpExitListener.onClickedMore();
            }
            // The public listener has already been notified, so a failure while building the
            // tracking data only affects the event; any exception is caught below and reported as
            // a tracking error.
            try {
                HashMap<String, String> data = new HashMap<>();
                // affInfo is added URL-encoded as UTF-8, and only when the adapter, its ad info
                // and affInfo are all non-null.
                if (mExitAdapter != null && mExitAdapter.getAdInfo() != null && mExitAdapter.getAdInfo().affInfo != null) {
                    data.put("__aff_info", URLEncoder.encode(mExitAdapter.getAdInfo().affInfo,"UTF-8"));
                }
                data.put("__ad_id", mConfig.getAdId());
                data.put("__req_id", mExitAdapter.getRequestId());

                TrackingHelper.build()
                        .setKey("_NEW_ETA_CLICK_MORE")
                        .addParams(data)
                        .log();
            } catch (Throwable throwable) {
                LogHelper.error(throwable.getMessage());
                TrackingHelper.build().error("UPExitWrapper onClickMore: " + throwable.getMessage());
            }
        }

        @Override
        public void onClosed() {
            LogHelper.logInfo("UPExitWrapper onClosed");
            // Closing is passed back to the adapter for its own handling; the public listener gets
            // no close callback.
            if (mExitAdapter != null) {
                mExitAdapter.handleClosed();
            }
        }

        @Override
        public void onDisplayed() {
            LogHelper.logInfo("UPExitWrapper onDisplayed");
            if (mUpExitListener != null) {
                mUpExitListener.onDisplayed();
            }
            // The _NEW_ETA_SHOWOK event fires when the adapter reports it was displayed, which is
            // separate from the _NEW_ETA_SHOW event logged by show.
            try {
                HashMap<String, String> data = new HashMap<>();
                if (mExitAdapter != null && mExitAdapter.getAdInfo() != null && mExitAdapter.getAdInfo().affInfo != null) {
                    data.put("__aff_info", URLEncoder.encode(mExitAdapter.getAdInfo().affInfo,"UTF-8"));
                }
                data.put("__ad_id", mConfig.getAdId());
                data.put("__req_id", mExitAdapter.getRequestId());

                TrackingHelper.build()
                        .setKey("_NEW_ETA_SHOWOK")
                        .addParams(data)
                        .log();
            } catch (Throwable throwable) {
                LogHelper.error(throwable.getMessage());
                TrackingHelper.build().error("UPExitWrapper onDisplayed: " + throwable.getMessage());
            }
        }

        @Override
        public void onClicked() {
            LogHelper.logInfo("UPExitWrapper onClicked");
            if (mUpExitListener != null) {
                mUpExitListener.onClicked();
            }
            try {
                // The default key is the interstitial click event. When the ad info style equals
                // "list", the list-click key is used instead, so a null ad info or any other style
                // keeps _NEW_ETA_CLICK_INT.
                String key = "_NEW_ETA_CLICK_INT";
                if (mExitAdapter != null && mExitAdapter.getAdInfo() != null && "list".equals(mExitAdapter.getAdInfo().style)) {
                    key = "_NEW_ETA_CLICK_LIST";
                }

                HashMap<String, String> data = new HashMap<>();
                if (mExitAdapter != null && mExitAdapter.getAdInfo() != null && mExitAdapter.getAdInfo().affInfo != null) {
                    data.put("__aff_info", URLEncoder.encode(mExitAdapter.getAdInfo().affInfo,"UTF-8"));
                }
                data.put("__ad_id", mConfig.getAdId());
                data.put("__req_id", mExitAdapter.getRequestId());

                TrackingHelper.build()
                        .setKey(key)
                        .addParams(data)
                        .log();
            } catch (Throwable throwable) {
                LogHelper.error(throwable.getMessage());
                TrackingHelper.build().error("UPExitWrapper onClicked: " + throwable.getMessage());
            }
        }
    };

    public boolean isReady() {
        try {
            // The flag selects the config key, either AdType.EXIT plus "_exit_ads" or AdType.EXIT
            // plus "_local_default".
            if (!OnlineConfig.useLocalDefault) {
                mConfig = OnlineConfig.getInstance().getAdConfig(AdType.EXIT + "_exit_ads");
                mPlacement = "exit_ads";
            } else {
                mConfig = OnlineConfig.getInstance().getAdConfig(AdType.EXIT + "_local_default");
                mPlacement = "local_default";
            }

            if (mConfig != null) {
                // The strategy is rebuilt from the freshly read config on every call.
                mRequest = RequestStrategyFactory.getStrategy(mConfig);
                boolean isReady = mExitAdapter != null && mExitAdapter.isLoaded() && mExitAdapter.isReady();
                LogHelper.logInfo("UPExitWrapper: mExitAdapter isReady: " + isReady);
                if (!isReady) {
                    LogHelper.logInfo("UPExitWrapper peek");
                    // A new adapter is peeked only when the current one is missing, not loaded or
                    // not ready.
                    mExitAdapter = mRequest.peek(mContext, null, true);
                }
                if (mExitAdapter == null) {
                    LogHelper.logInfo("UPExitWrapper peek失败");
                } else {
                    // The listener is reattached even when the existing adapter was kept.
                    mExitAdapter.setExitListener(mExitListener);
                    LogHelper.logInfo("UPExitWrapper peek成功， 联盟: " + mExitAdapter.getType());
                }
                // Readiness is computed again because a freshly peeked adapter may not be loaded
                // yet, and then this returns false.
                isReady = mExitAdapter != null && mExitAdapter.isLoaded() && mExitAdapter.isReady();
                LogHelper.logDebugInfo("退出广告 isReady return: " + isReady);
                return isReady;
            }
            // This point is reached only when no config was found; the event records the placement
            // name.
            HashMap<String, String> data = new HashMap<>();
            data.put("__ad_type", "exit_ads");
            data.put("__ad_id", mPlacement);
            TrackingHelper.build()
                    .setKey("_NEW_NT_FOUND_ADID")
                    .addParams(data)
                    .log();
            LogHelper.logDebugError("退出广告位" + mPlacement + "没有查询到有效配置，请稍后重试");
            return false;
        } catch (Throwable throwable) {
            LogHelper.error(throwable.getMessage());
            TrackingHelper.build().error("UPExitWrapper isReady: " + throwable.getMessage());
            LogHelper.logDebugInfo("退出广告 isReady return: false");
            return false;
        }
    }

    public void setUpExitAdListener(UPExitAdListener upExitAdListener) {
        mUpExitListener = upExitAdListener;
    }

    public void show() {
        // This returns quietly if isReady has never found a config.
        if (mConfig == null) {
            return;
        }
        // Display is posted to the main thread, so show returns before the ad is shown.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // isReady runs again here and may swap mExitAdapter, so the adapter that gets
                    // shown is the one that call leaves behind. If it reports not ready, nothing
                    // is shown and no event is logged.
                    if (mExitAdapter != null && isReady()) {
                        LogHelper.logInfo("退出广告展示, 联盟：" + (mExitAdapter.getAdInfo() != null ? mExitAdapter.getAdInfo().networkName : null));
                        mExitAdapter.show();

                        HashMap<String, String> data = new HashMap<>();
                        if (mExitAdapter != null && mExitAdapter.getAdInfo() != null && mExitAdapter.getAdInfo().affInfo != null) {
                            data.put("__aff_info", URLEncoder.encode(mExitAdapter.getAdInfo().affInfo,"UTF-8"));
                        }
                        data.put("__ad_id", mConfig.getAdId());
                        data.put("__req_id", mExitAdapter.getRequestId());

                        TrackingHelper.build()
                                .setKey("_NEW_ETA_SHOW")
                                .addParams(data)
                                .log();
                    }
                } catch (Throwable throwable) {
                    LogHelper.error(throwable.getMessage());
                    TrackingHelper.build().error("UPExitWrapper show: " + throwable.getMessage());
                }
            }
        });
    }
}
