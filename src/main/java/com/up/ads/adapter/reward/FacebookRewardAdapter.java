/*
 * Loads and shows Audience Network rewarded video ads, either directly by placement id or through
 * a bid. load takes appId from affKey. When the bidding classes exist and bidding is enabled in
 * adConfig or the online config, load requests a bid; otherwise it loads directly. A successful
 * bid is settled in one of two ways: by a server auction through callAuction when header bidding
 * is off, or by reporting the price with onBidded and waiting for setSilent to say whether this
 * adapter won. Failed bids and auction errors fall back to a plain load. videoListener sends load
 * results to the LoadCallback and display events to the inherited listener.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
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

public class FacebookRewardAdapter extends BaseRewardAdapter{

    private Context context;
    private RewardedVideoAd rewardedVideo;
    private LoadCallback loadCallback;
    private String appId, affKey;
    /**
     * bidding is true after a header-bidding price has been reported and until setSilent gives the
     * outcome. bidWon marks that callAuction has already generated the request id.
     */
    private boolean bidding, bidWon;
    private FBAdBidResponse bidResponse;

    public static FacebookRewardAdapter newInstance(Context context){
        return new FacebookRewardAdapter(context);
    }

    private FacebookRewardAdapter(Context context){
        this.context=context;
    }

    @Override
    public void load(LoadCallback cb) {
        if(adConfig!=null){
            if(TextUtils.isEmpty(adConfig.affKey)){
                LogHelper.warn("FacebookRewardAdapter 配置有错，请检查配置参数");
                if(cb!=null){
                    cb.onError(adConfig.getId(),"FacebookRewardAdapter affKey is empty");
                }
                return;
            }
            // While the adapter waits for setSilent, further load calls only log and do nothing.
            if(!bidding){
                loadCallback=cb;
                affKey = adConfig.affKey;
                if(!TextUtils.isEmpty(affKey)){
                    // appId is the part of affKey before the first "_", for example "123_456"
                    // gives "123". An affKey without "_" is taken whole.
                    appId = affKey.contains("_") ? affKey.substring(0,affKey.indexOf("_")) : affKey;
                }
                //start bidding when the bidding SDK is present and bidding is enabled, else load directly
                LogHelper.logInfo("FacebookRewardAdapter mAppId is "+appId+" mAffKey is "+affKey);
                // Helper.hasClass checks at runtime for the bidding class, so the direct-load path
                // is used when that library is absent.
                if(Helper.hasClass("com.facebook.bidding.FBAdBidRequest") && (adConfig.biddingEnabled || OnlineConfig.getInstance().headerBidding)){
                    startBidding();
                }else{
                    loadAd();
                }
            }else {
                LogHelper.warn("FacebookRewardAdapter 在等待bidding结果");
            }
        }else {
            LogHelper.warn("FacebookRewardAdapter mAffInfo == null");
        }
    }

    private void loadAd(){
        // Each direct load builds a new RewardedVideoAd with affKey as the placement id. A thrown
        // error becomes onError carrying its message.
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try{
                    FacebookRewardAdapter.super.markLoadStart();
                    rewardedVideo=new RewardedVideoAd(context,adConfig.affKey);
                    rewardedVideo.setAdListener(videoListener);
                    rewardedVideo.loadAd();
                }catch (Throwable throwable){
                    if(loadCallback!=null){
                        loadCallback.onError(adConfig.getId(),"FacebookRewardAdapter failed with throwable: "+throwable.getMessage());
                    }
                }
            }
        });
    }

    private void startBidding(){
        // Each failure path falls back to loadAd, so a load result still reaches the callback: a
        // null response, an unsuccessful response, or a thrown error.
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try{
                    LogHelper.logInfo("FacebookRewardAdapter bid start ... "+adConfig.affKey);
                    FBAdBidRequest bidRequest = new FBAdBidRequest(UPAdsSdk.getContext(), appId, affKey, FBAdBidFormat.REWARDED_VIDEO)
                            .withPlatformId(appId);
                    // Cleared before each bid, so setSilent sees only the response from the latest
                    // bid.
                    bidResponse=null;
                    bidRequest.getFBBid(new FBAdBidRequest.BidResponseCallback() {
                        @Override
                        public void handleBidResponse(final FBAdBidResponse response) {
                            LogHelper.logInfo("FacebookRewardAdapter "+adConfig.affKey+" bid return "+(response!=null&&response.isSuccess()));
                            if(response==null||!response.isSuccess()){
                                loadAd();
                                return;
                            }
                            // Without header bidding, the price goes to the server auction. With
                            // it, the response is kept and the price is handed to the load
                            // callback, and setSilent later decides win or loss.
                            if(!OnlineConfig.getInstance().headerBidding){
                                callAuction(response);
                            }else {
                                bidResponse=response;
                                bidding=true;
                                loadCallback.onBidded(adConfig.getId(),response.getPrice());
                            }
                        }
                    });
                }catch (Throwable throwable){
                    loadAd();
                }
            }
        });
    }

    /**
     * Builds a body of the form {"d":[{"req_id":<id>,"f":<cpm>}]}; for example, a price of 1.5
     * gives "f":1.5. The body is posted with the URL-encoded auctionKey.
     */
    public void callAuction(final FBAdBidResponse response){
        try{
            double cpm = response.getPrice();
            // The request id is generated here, and bidWon is set so that the overridden
            // generateRequestId keeps this id rather than making a new one.
            super.generateRequestId();
            bidWon = true;
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req_id",getRequestId());
            jsonObject.put("f",cpm);
            array.put(jsonObject);
            JSONObject requestBody = new JSONObject();
            requestBody.put("d",array);
            AuctionRequester.request(UPAdsSdk.getContext(),requestBody.toString(),"f",URLEncoder.encode(adConfig.auctionKey, "UTF-8"), new Callback() {
                public void handleResult(String result) {
                    LogHelper.logInfo("FacebookRewardAdapter bid callauction return "+result);

                    // Any result other than exactly "win" notifies a loss, reports an error and loads nothing.
                    if(!result.equals("win")){
                        response.notifyLoss();
                        if(loadCallback!=null){
                            loadCallback.onError(adConfig.getId(),"FacebookRewardAdapter bid lost: "+result);
                        }
                    }else{
                        // On a win, the ad is loaded from the bid payload and the SDK is told of
                        // the win. On a loss, notifyLoss runs before the error is reported.
                        loadFromBid(response);
                        response.notifyWin();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                @Override
                public void onFailed(Exception e) {
                    LogHelper.logInfo("FacebookRewardAdapter bid callauction failed ");
                    // If the auction request itself fails, the ad is loaded without the bid
                    // instead of an error being reported.
                    loadAd();
                }
            });
        }catch (Throwable throwable){
            loadAd();
        }
    }

    @Override
    public void setSilent(boolean silent){
        bidding = false;
        if (bidResponse == null) {
            LogHelper.warn("FacebookRewardAdapter mBidResponse==null");
            return;
        }
        if (!silent) {
            bidResponse.notifyLoss();
        } else {
            loadFromBid(bidResponse);
            bidResponse.notifyWin();
        }
    }

    /**
     * Uses the placement id from the bid response and the SDK's global context, and loads with the
     * bid payload instead of calling plain loadAd.
     */
    public void loadFromBid(final FBAdBidResponse response){
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try{
                    FacebookRewardAdapter.super.markLoadStart();
                    rewardedVideo=new RewardedVideoAd(UPAdsSdk.getContext(),response.getPlacementId());
                    rewardedVideo.setAdListener(videoListener);
                    rewardedVideo.loadAdFromBid(response.getPayload());
                }catch (Throwable throwable){
                    if(loadCallback!=null){
                        loadCallback.onError(adConfig.getId(),"FacebookRewardAdapter failed with throwable: "+throwable.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void generateRequestId() {
        if (!bidWon)
            super.generateRequestId();
    }

    @Override
    public Object getAdObject() {
        return rewardedVideo;
    }

    @Override
    public void show() {
        if(isReady()){
            rewardedVideo.show();
        }
    }

    @Override
    public void destroy() {
        if(rewardedVideo!=null){
            rewardedVideo.setAdListener(null);
            rewardedVideo.destroy();
            rewardedVideo=null;
        }
    }

    @Override
    public boolean supportsPreload() {
        return getAdObject() != null;
    }

    @Override
    public String getType() {
        return AdPlatform.FACEBOOK.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // Ready only after the SDK reports the ad as loaded, whether it came from a bid or from a
        // direct load.
        return rewardedVideo!=null&&rewardedVideo.isAdLoaded()&& AdJarChecker.hasFacebookVideoJars();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    RewardedVideoAdListener videoListener = new RewardedVideoAdListener(){

        @Override
        public void onLoggingImpression(Ad ad) {
            if(listener!=null){
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            markLoaded();
            if(loadCallback!=null){
                loadCallback.onLoaded(adConfig.getId());
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            if(loadCallback!=null){
                loadCallback.onError(adConfig.getId(),"FacebookRewardAdapter failed with message: "+error.getErrorMessage());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if(listener!=null)
                listener.onAdClicked();
        }

        @Override
        public void onRewardedVideoClosed() {
            if(listener!=null)
                listener.onAdClosed();
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

}
