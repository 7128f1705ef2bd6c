/*
 * Loads and shows a Facebook Audience Network interstitial, either directly from a placement id or
 * through a Facebook bid that an auction then settles. load checks the config, records the
 * callback and derives the app id. It takes the bid path when the bidding class is on the
 * classpath and bidding is enabled, and the plain path otherwise. A successful bid is either
 * auctioned at once through AuctionRequester, or reported with onBidded and held until
 * onAuctionResult decides it. Bid failures fall back to the plain load, and load outcomes reach
 * loadCallback through the one shared adListener.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.facebook.bidding.FBAdBidRequest;
import com.facebook.bidding.FBAdBidResponse;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.request.AuctionRequester;
import com.up.ads.request.callback.Callback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterstitialAdapter extends InterstitialAdapter {

    /**
     * Set by both load paths; it stays null until a load starts and after destroy, and isReady,
     * hasAd and show rely on that.
     */
    private InterstitialAd interstitialAd;

    public static FacebookInterstitialAdapter create(Context context) {
        return new FacebookInterstitialAdapter(context);
    }

    private FacebookInterstitialAdapter(Context context) {

    }

    /**
     * Callback of the latest load that passed the config and pending-bid checks; the shared
     * listener and the bid code both report to it.
     */
    private LoadCallback loadCallback;

    /**
     * One listener serves both load paths: load results go to loadCallback, display and click
     * events go to baseAdListener, and impressions are ignored.
     */
    InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public void onAdClicked(Ad ad) {
            if (baseAdListener != null) {
                baseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (loadCallback != null) {
                loadCallback.onLoaded(affInfo.getKey());
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (loadCallback != null) {
                loadCallback.onError(affInfo.getKey(),"FacebookInterstitialAdapter failed with message: " + adError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (baseAdListener != null) {
                baseAdListener.onAdClosed();
            }
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (baseAdListener != null) {
                baseAdListener.onAdOpened();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            //广告impression
        }

    };

    /**
     * Plain load on the work thread; any throwable while building or loading the ad is reported as
     * an error instead of escaping the runnable.
     */
    private void loadWithoutBid() {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), affInfo.placementId);
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd();
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getKey(),"FacebookInterstitialAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Bid held while an outside auction decides it; cleared at the start of each bid request and
     * read by onAuctionResult.
     */
    private FBAdBidResponse mBidResponse;
    /**
     * True from the moment a bid is reported with onBidded until onAuctionResult runs; while it is
     * true, load returns without doing anything.
     */
    private boolean bidding;
    /**
     * Set once runAuction starts; from then on prepareBidding no longer calls the parent, and
     * nothing here resets it.
     */
    private boolean mAuctionStarted;
    private String mAffKey;
    private String mAppId;

    /**
     * Runs on the worker pool. A null or unsuccessful response, or any throwable, falls back to
     * loadWithoutBid. On success with global bidding off, the bid goes straight to runAuction,
     * since only the per-placement flag could have led here. With global bidding on, the bid is
     * stored and its price reported so the caller's own auction can answer through
     * onAuctionResult.
     */
    private void requestBid() {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.logInfo("FacebookInterstitialAdapter bid start ... " + affInfo.placementId);
                    FBAdBidRequest request = new FBAdBidRequest(
                            UPAdsSdk.getContext(),
                            mAppId,
                            mAffKey,
                            FBAdBidFormat.INTERSTITIAL).withPlatformId(mAppId);
                    // Cleared before the request so onAuctionResult never reads a response left
                    // over from an earlier request.
                    mBidResponse = null;
                    request.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(final FBAdBidResponse response) {
                            LogHelper.logInfo("FacebookInterstitialAdapter " + affInfo.placementId + " bid return " + (response != null && response.isSuccess()));
                            if (response == null || !response.isSuccess()) {
                                loadWithoutBid();
                            } else {
                                if (!OnlineConfig.getInstance().biddingEnabled) {
                                    runAuction(response);
                                } else {
                                    mBidResponse = response;
                                    bidding = true;
                                    loadCallback.onBidded(affInfo.getKey(), response.getPrice());
                                }
                            }
                        }
                    });
                } catch (Throwable e) {
                    loadWithoutBid();
                }
            }
        });
    }
    /**
     * Settles a bid through AuctionRequester with the body {"d":[{"req_id":<placement
     * id>,"fi":<price>}]}; a bid of 1.5 gives "fi":1.5. The local affInfo holds the URL-encoded
     * affJson and shadows the field, so the field is reached as this.affInfo and
     * FacebookInterstitialAdapter.this.affInfo. A failed request or any throwable falls back to
     * loadWithoutBid.
     */
    public void runAuction(final FBAdBidResponse response) {
        try {
            double winPrice = response.getPrice();
            // Calls the parent directly because the override below skips it once mAuctionStarted
            // is true.
            super.prepareBidding();
            mAuctionStarted = true;
            JSONArray jsonArray = new JSONArray();
            JSONObject jObject = new JSONObject();
            jObject.put("req_id", getPlacementId());
            jObject.put("fi", winPrice);
            jsonArray.put(jObject);
            JSONObject array = new JSONObject();
            array.put("d", jsonArray);
            String auction_price = array.toString();
            String format = "f";
            String affInfo = URLEncoder.encode(this.affInfo.affJson, "UTF-8");
            AuctionRequester.request(UPAdsSdk.getContext(), auction_price, format, affInfo, new Callback() {
                public void onResult(String result) {
                    LogHelper.logInfo("FacebookInterstitialAdapter bid callauction return " + result);
                    // Only the exact string "win" counts as a win; any other result reports a loss
                    // to Facebook and an error to the load callback.
                    if (!result.equals("win")) {
                        response.notifyLoss();
                        if (loadCallback != null) {
                            loadCallback.onError(FacebookInterstitialAdapter.this.affInfo.getKey(), "FacebookInterstitialAdapter bid lost: " + result);
                        }
                    } else {
                        // loadFromBid posts the load to the work thread and returns; the win is
                        // then reported to Facebook.
                        loadFromBid(response);
                        response.notifyWin();
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    LogHelper.logInfo("FacebookInterstitialAdapter bid callauction failed ");
                    loadWithoutBid();
                }

                @Override
                public void onSuccess(Object result) {
                    onResult((String) result);
                }
            });
        } catch (Throwable e) {
            loadWithoutBid();
        }
    }


    /**
     * Decision from the outside auction for a bid reported with onBidded. bidding is cleared first
     * so later loads are accepted again even when no bid is held. A win loads the ad from the bid
     * payload, and a loss is reported to Facebook.
     */
    @Override
    public void onAuctionResult(boolean result) {
        bidding = false;
        if (mBidResponse == null) {
            LogHelper.warn("FacebookRewardAdapter mBidResponse==null");
            return;
        }
        if (!result) {
            mBidResponse.notifyLoss();
        } else {
            loadFromBid(mBidResponse);
            mBidResponse.notifyWin();
        }
    }

    /**
     * Uses the placement id and payload carried by the bid response rather than affInfo; a
     * throwable is reported to loadCallback.
     */
    public void loadFromBid(final FBAdBidResponse response) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd = new InterstitialAd(UPAdsSdk.getContext(), response.getPlacementId());
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAdFromBid(response.getPayload());
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(affInfo.getKey(),"FacebookInterstitialAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void prepareBidding() {
        if (!mAuctionStarted) {
            super.prepareBidding();
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        // The listener is removed before destroy so no event from the old ad reaches loadCallback
        // or baseAdListener.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public Object getAd() {
        return interstitialAd;
    }

    @Override
    public boolean hasAd() {
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Requires an ad that has finished loading and the Facebook jars present; show does
        // nothing otherwise.
        return interstitialAd != null
                && interstitialAd.isAdLoaded()
                && AdJarChecker.hasFacebookJars();
    }

    /**
     * Bad config is reported to callback as an error. A pending bid makes load return without
     * calling callback, so the caller gets no result in that case.
     */
    @Override
    public void load(LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("FacebookInterstitialAdapter mAffInfo == null");
            return;
        }
        if (TextUtils.isEmpty(affInfo.placementId)) {
            LogHelper.warn("FacebookInterstitialAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(affInfo.getKey(), "FacebookInterstitialAdapter placementId is empty");
            }
            return;
        }
        // Set only on the bid path when global bidding is on, and stays true until
        // onAuctionResult.
        if (bidding) {
            LogHelper.warn("FacebookInterstitialAdapter 在等待bidding结果");
            return;
        }
        // Stored before either path starts so every later result goes to this caller.
        loadCallback = callback;
        mAffKey = affInfo.placementId;
        if (!TextUtils.isEmpty(mAffKey)) {
            // The app id is the part before the first underscore: "123_456" gives "123", and an id
            // with no underscore is used whole.
            mAppId = mAffKey.contains("_") ? mAffKey.substring(0, mAffKey.indexOf("_")) : mAffKey;
        }
        LogHelper.logInfo("FacebookInterstitialAdapter mAppId is " + mAppId + " mAffKey is " + mAffKey);
        // The class check keeps the bid path off when the bidding library is absent; either the
        // per-placement flag or the global switch enables it.
        if (Helper.hasClass("com.facebook.bidding.FBAdBidRequest") && (affInfo.useBidding || OnlineConfig.getInstance().biddingEnabled)) {
            requestBid();
        } else {
            loadWithoutBid();
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }
}
