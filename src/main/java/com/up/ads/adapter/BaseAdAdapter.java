/*
 * Holds an ad adapter's config, position, load time and listeners, judges whether a loaded ad is
 * still usable, and runs an optional background check whose outcome goes to auction listeners.
 * launchAdCheck runs on a worker pool thread. It proceeds only for interstitial and reward-video
 * ads whose OnlineConfig switch is on and while AdSwitch is enabled. It then either replays an
 * earlier success from the class-wide checkedIds map or uploads a parameter map through
 * OnlineConfig.uploadCheck. The upload callback turns its key back into a request id and notifies
 * every registered CallAuctionListener.
 */
package com.up.ads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.AdAdapter;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.AdType;
import com.up.ads.manager.config.OnlineConfig;
import com.up.ads.manager.settings.AdSwitch;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StringUtils;
import com.up.channel.UpAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class BaseAdAdapter implements AdAdapter {

    /** 关联的基本配置 */
    protected AdConfig2 adConfig;

    /** 从属广告的顺序 */
    protected int position;

    /** 加载广告的时间 */
    protected long loadTime;

    /** 广告监听器 */
    protected BaseAdListener listener;

    private String requestId;

    /**
     * Shared by every adapter instance and guarded by synchronizing on itself. Keys are request
     * ids whose check already succeeded, and values are unused empty strings; nothing here ever
     * removes an entry.
     */
    private static HashMap<String,String> checkedIds = new HashMap<>();

    /**
     * Called from the worker thread with the adapter itself as argument; addCallAuctionListener
     * rejects duplicates by equals.
     */
    protected ArrayList<CallAuctionListener> callAuctionListeners = new ArrayList<>();

    public AdConfig2 getAdConfig() {
        return this.adConfig;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setListener(BaseAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    public void addCallAuctionListener(CallAuctionListener listener){
        if (!callAuctionListeners.contains(listener)){
            callAuctionListeners.add(listener);
        }
    }

    public boolean supportsPreload() {
        return false;
    }

    public void setAdConfig(AdConfig2 config) {
        this.adConfig = config;
    }

    /**
     * 在工作线程中上报广告检查事件，并通知竞价监听器
     */
    public void launchAdCheck(Object object){
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try{
                    OnlineConfig config = OnlineConfig.getInstance();
                    Context context = UPAdsSdk.getContext();

                    boolean isOn = false;
                    if (getAdType().equals(AdType.INTERSTITIAL) && config.interstitialCheckEnabled){
                        isOn = true;
                    } else if (getAdType().equals(AdType.REWARDVIDEO) && config.rewardVideoCheckEnabled){
                        isOn = true;
                    }
                    // Any throwable in run is caught and dropped, so a failure shows only as
                    // listeners hearing nothing.
                    if (context != null && config != null && isOn && AdSwitch.isEnabled()){
                        LogHelper.logDebug(getAdType() + " "+ getType() + " " + "launchAdCheckEvent is called ");
                        // The request id is created lazily and then reused, so repeated checks for
                        // the same load share one id and can hit checkedIds.
                        if (TextUtils.isEmpty(getRequestId())){
                            generateRequestId();
                        }
                        boolean checked;
                        synchronized (checkedIds) {
                            checked = checkedIds.containsKey(getRequestId());
                        }
                        // An id already confirmed skips the upload and reports success at once to
                        // every non-null listener.
                        if (checked){
                            for (CallAuctionListener listener:callAuctionListeners) {
                                if (listener!=null){
                                    listener.onSuccess(getRequestId(),BaseAdAdapter.this);
                                }
                            }
                            return;
                        }
                        // Waits once for half a second when no user id is known yet, since the
                        // user id is the first part of fn; it is not checked again.
                        if (TextUtils.isEmpty(UpAnalysis.getUserId(context))){
                            Thread.sleep(500);
                        }
                        final String nm = config.getCheckName(getType());
                        // An empty check name for this platform type ends the check with no
                        // listener callback.
                        if (TextUtils.isEmpty(nm)){
                            LogHelper.logDebug(getAdType() + " "+ getType() + " " + "launchAdCheckEvent nm is null, S3 don't need upload");
                            return;
                        }
                        LogHelper.logInfo(getAdType() + " "+ getType() + " " + "launchAdCheckEvent nm is " + nm + " request_id is " + getRequestId());
                        Map<String , Object> params = new HashMap<>(4);
                        switch (getAdType()){
                            case BANNER:
                            case RECTANGLE:
                                params.put("at",1);
                                break;
                            case INTERSTITIAL:
                                params.put("at",2);
                                break;
                            case REWARDVIDEO:
                                params.put("at",4);
                                break;
                            default:
                                break;
                        }
                        params.put("aoo",object);
                        // fn has the form userId_requestId_productId, e.g. u1_ab12_p7. The
                        // callbacks take the text between the first and last underscore, which
                        // gives ab12 only when neither the user id nor the product id contains an
                        // underscore.
                        params.put("fn",(UpAnalysis.getUserId(context) + "_" + getRequestId() + "_" + UpAnalysis.getProductId(context)));
                        params.put("nm",nm);
                        if (getType().equals(AdPlatform.VUNGLE.getPlatformName())) {
                            params.put("vp", adConfig.placement);
                        }
                        config.uploadCheck(params, new SpiderListener() {
                            @Override
                            public void onFailed(String uniqueKey) {
                                if (!TextUtils.isEmpty(uniqueKey)){
                                    for (CallAuctionListener listener: callAuctionListeners) {
                                        if (listener!=null){
                                            listener.onFail(uniqueKey.substring(uniqueKey.indexOf("_") + 1,
                                                    uniqueKey.lastIndexOf("_")), BaseAdAdapter.this);
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onSuccess(String uniqueKey) {
                                if (!TextUtils.isEmpty(uniqueKey)){
                                    for (CallAuctionListener listener: callAuctionListeners) {
                                        if (listener!=null){
                                            // The id is stored inside the listener loop, so it is
                                            // cached only when at least one non-null listener
                                            // exists; once stored, later launches with this id
                                            // take the early success path.
                                            String reqId = uniqueKey.substring(uniqueKey.indexOf("_") + 1,
                                                    uniqueKey.lastIndexOf("_"));
                                            synchronized (checkedIds) {
                                                checkedIds.put(reqId,"");
                                            }
                                            listener.onSuccess(reqId, BaseAdAdapter.this);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }catch (Throwable e){

                }
            }
        });
    }

    /**
     * 服务器对竞价的答复（true 为赢），由 LoadManager.setReady 传入；默认不做处理
     */
    public void setSilent(boolean issilent) {
    }

    public String getRequestId() {
        return requestId;
    }

    public void generateRequestId() {
        // Hashes a fresh random UUID with getMd5Value and replaces any earlier id, so the new id
        // is not yet in checkedIds.
        this.requestId = StringUtils.getMd5Value(UUID.randomUUID().toString());

    }

    /**
     * 获取广告的位置
     * @return 广告的 position
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * 是否有效的广告，默认是看这个广告是否超时、是否加载过等。
     * @return 是否有效
     */
    public boolean isValid() {
        boolean valid = true;
        // A loadTime of 0 means the ad was never marked loaded. adConfig.loadTime is the lifetime
        // compared against elapsed milliseconds: an ad loaded at 10000 with a lifetime of 3000 is
        // invalid from 13000 on. Only an unexpired ad goes on to ask isReady.
        if (this.loadTime == 0) {
            valid = false;
        } else if ((System.currentTimeMillis() - loadTime >= adConfig.loadTime)) {
            valid = false;
        } else if (!isReady()) {
            valid = false;
        }

        LogHelper.logDebug("Adapter: " + getAdType() + " " + adConfig.getUniqueKey() + " isValid: " + valid);
        return valid;
    }



    /**
     * 获取广告的对象
     * @return 广告的对象
     */
    public Object getAdObject() {
        return null;
    }
}
