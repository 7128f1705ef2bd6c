/*
 * Decides whether an ad may be requested for a placement, shows it through a per-network plugin
 * dispatcher and removes it, reporting each step to the server. checkAdState filters the requested
 * types against the types the configured plugins have cached and against a per-game day limit. It
 * then asks the server which network serves the placement and stores a ZGAdInfo in AdUtils under
 * the placement id. displayAd takes that entry out, so it only succeeds after a successful
 * checkAdState, and for some types it puts the entry back so removeAd can find it. Requests that
 * carry placementSubId go through OldAdState and oldDisplayAd, which keep a readiness entry under
 * placement id plus AD_STATE; results reach the game through IAdCallBack.onFinish with 1 on
 * success paths and 2 on failure paths.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.define.ZGSDKConfig;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.melrevo.log.ZGLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告sdk
 */
public class ZGAdSdk {
    /**
     * Log tag used by the display and remove callbacks.
     */
    private static final String TAG = "ZGAdSdk";
    //广告状态
    public static final String AD_STATE = "_ad_state";
    /**
     * Set to true on the first state-1 event forwarded from a display plugin; after that, state-1
     * events are still reported but not forwarded to the game. Nothing in this class sets it back
     * to false, and displayAd and oldDisplayAd share it on the same instance.
     */
    private boolean isShow;
    /**
     * Game ids for which the server answered with adFlag 0. While a game id is listed,
     * checkAdState refuses requests whose types are all subject to the day limit. This class only
     * adds entries and never removes them.
     */
    public static ArrayList<String> adFlagByGame = new ArrayList<>();

    //广告是否可用
    public void checkAdState(Context context, JSONObject jsonObject, final IAdCallBack iAdCallBack){
        //判断是否有广告库
        if(TextUtils.isEmpty(ZGBaseConfigHelper.getInstance().getBaseInfo().getAdsPlugin())) {
            // No ads plugin is configured, so fail at once with state 2 and ad type 0, before the
            // input is read.
            ZGLog.e("jitao", "没有带广告插件");
            iAdCallBack.onFinish(2, 0, jsonObject, "没有带广告插件");
            return;
        }

        // The placement id is the key under which the chosen ad is stored for displayAd and
        // removeAd.
        final String placementId = jsonObject.optString("placementId");
        String appAdTypes = jsonObject.optString("appAdTypes");

        // Both values are required. A missing key gives an empty string from optString, so it
        // fails here too.
        if(TextUtils.isEmpty(placementId) || TextUtils.isEmpty(appAdTypes)) {
            iAdCallBack.onFinish(2, 0, jsonObject, "placementId is null");
            return;
        }

        //是否推送日限
        boolean pushAdDayLimit = true;

        // appAdTypes is a dot-separated list of numeric types; for example "2.5" splits into "2"
        // and "5".
        String[] appAdTypesArray = appAdTypes.split("\\.");
        // If any listed type is 1, 5, 6 or 7, the whole request skips the day limit. For example
        // "2.5" clears the flag because of 5, while "2.3" leaves it true.
        for(String adType : appAdTypesArray){
            //这几种类型的广告不受日限控制
            if ("1".equals(adType) || "5".equals(adType) || "6".equals(adType) ||"7".equals(adType)) {
                pushAdDayLimit = false;
            }
        }

        boolean canRequest = false;
        // Collects, without duplicates, every ad type that any configured plugin reports as
        // cached.
        Vector<Integer> vector = new Vector<Integer>();
        ZGSDKConfig config = ZGBaseConfigHelper.getInstance().getSDKConfig();
        //如果广告插件没有指定的广告，则过滤掉请求
        if(config != null && config.getAdsIdAlias() != null){

            // Maps each alias key, as a string, to that plugin's cached types. It is built in a
            // first pass and merged into vector in a second.
            JSONObject object = new JSONObject();
            String adsName = "";

            SparseArray<String> sparseArray = config.getAdsIdAlias();

            // keyAt gives the ads id, and the value at that key is the plugin name used to build a
            // dispatcher.
            for(int i = 0;i < sparseArray.size();i++){
                adsName = sparseArray.get(sparseArray.keyAt(i));
                if(!TextUtils.isEmpty(adsName)){
                    // A new dispatcher is created for each named plugin, only to read its cache.
                    AdsDispatcher adsDispatcher = new AdsDispatcher(adsName);

                    Vector<Integer> cacheVector = adsDispatcher.getAdsCache();
                    if(cacheVector != null && cacheVector.size() > 0){
                        try {
                            // Vector.toString() gives text such as "[1, 5]", which JSONArray
                            // parses back into a numeric array. On a JSONException that plugin's
                            // types are dropped.
                            object.put(String.valueOf(sparseArray.keyAt(i)), new JSONArray(cacheVector.toString()));
                        } catch (JSONException e) {
                        }
                    }
                }
            }

            if(object != null){
                try {
                    // Merges every plugin's list into vector. For example, plugins caching [1, 5]
                    // and [5, 6] give 1, 5 and 6 once each, in the order the keys are iterated.
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        JSONArray adcache = object.getJSONArray(key);

                        if(adcache != null && adcache.length() > 0){
                            for(int i = 0;i < adcache.length(); i++){
                                if(!vector.contains(adcache.getInt(i))) {
                                    vector.add(adcache.getInt(i));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception from getInt stops the merge, but the types added so far remain
                    // in vector.
                    e.printStackTrace();
                }
            }
        }

        // An empty vector leaves canRequest false, so the request fails as an unsupported ad type.
        if(vector != null && vector.size() > 0){
            for(int i=0;i<appAdTypesArray.length;i++){
                // canRequest becomes true if at least one requested type is cached by some plugin.
                // A non-numeric or empty segment, such as in "1..2", makes Integer.valueOf throw
                // NumberFormatException out of this method.
                if(vector.contains(Integer.valueOf(appAdTypesArray[i]))){
                    canRequest = true;
                }
            }
        }

        if(canRequest){
            // At least one requested type is cached, so the day limit is checked next.
            ZGLog.e("jitao","支持请求的广告类型");

            //是否推送日限
            final String gameId = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get("gameId"));
            // Fails only when this game has been flagged and every requested type is subject to
            // the limit; a request that includes type 1, 5, 6 or 7 passes.
            if(adFlagByGame.contains(gameId) && pushAdDayLimit) {  //此处增加游戏id进行日限控制
                iAdCallBack.onFinish(2, 0, jsonObject, "day limit");
                return;
            }

            //带placementSubId的走老接口
            final boolean isNewInterface = jsonObject.has("placementSubId");
            // Without placementSubId the request goes through getAdsInfoReq below; with it,
            // OldAdState handles readiness instead.
            if(!isNewInterface){
                // gameExtra is the caller's own object, so the callbackExtra written into it below
                // is also visible in the object the caller passed in.
                final JSONObject gameExtra = jsonObject;
                final String appExtra = jsonObject.optString("appExtra");
                final String extraInfo = jsonObject.optString("extraInfo");

                // isNewInterface is always false in this branch and is passed as the last
                // argument.
                RequestApi requestApi = new RequestApi();
                requestApi.getAdsInfoReq(gameExtra, "3", new IRequestCallback() {
                    @Override
                    public <T> void onFinished(T responseInfo, JSONObject jsonObject) {
                        // Only ret 1 counts as an ad being offered; any other value fails with the
                        // whole response in the message.
                        if(jsonObject.optInt("ret") == 1){
                            JSONObject data = jsonObject.optJSONObject("data");

                            if(data != null) {
                                int adsId = data.optInt("adsId");
                                int adType = data.optInt("adType");

                                // adFlag defaults to 1 when absent. A value of 0 flags this game
                                // for later checkAdState calls, but the current request still goes
                                // on to succeed below.
                                int adFlag = data.optInt("adFlag", 1);
                                if(adFlag == 0 && !adFlagByGame.contains(gameId)){
                                    adFlagByGame.add(gameId);
                                }

                                // The server's callbackExtra is copied into the request object so
                                // that the game receives it in onFinish.
                                JSONObject callbackExtra = data.optJSONObject("callbackExtra");
                                if(callbackExtra != null) {
                                    try {
                                        gameExtra.put("callbackExtra", callbackExtra);
                                    } catch (JSONException e) {

                                    }
                                }

                                //通过adsId得到adsName，后续处理广告
                                String serialNum = data.optString("serialNum");
                                // The server's adsId is mapped to a plugin name through the SDK
                                // config. An id the config doesn't know fails with the id followed
                                // by "not found".
                                String adsName = ZGBaseConfigHelper.getInstance().getSDKConfig().getAdsName(adsId);

                                if(!TextUtils.isEmpty(adsName)) {
                                    // Stores the choice under the bare placement id; displayAd
                                    // removes it, so each successful check supports one display.
                                    AdUtils.addAdInfo(placementId, new ZGAdInfo(adsId, adType, adsName, serialNum, appExtra, extraInfo));
                                    // The adType returned by the server, not a requested type, is
                                    // passed to the game.
                                    iAdCallBack.onFinish(1, adType, gameExtra, "success");
                                } else {
                                    iAdCallBack.onFinish(2, 0, gameExtra, adsId+"not found");
                                }
                            } else {
                                iAdCallBack.onFinish(2, 0, gameExtra, "data is null");
                            }
                        } else {
                            // The message carries the whole response for diagnosis.
                            iAdCallBack.onFinish(2, 0, gameExtra, "not get ad:"+jsonObject);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Transport or request errors fail with the error text appended.
                        iAdCallBack.onFinish(2, 0, gameExtra, "error:"+error);
                    }
                }, isNewInterface);
            } else {
                ZGLog.e("ad_info","老接口，已停止维护，2018年11月30日后该接口删除");
                // The readiness path reuses or creates an entry keyed by placementId plus
                // AD_STATE, separate from the bare-key entry used above.
                OldAdState(jsonObject, iAdCallBack, placementId);
            }
        }else{
            ZGLog.e("jitao","不支持请求的广告类型");
            // None of the requested types is cached by any plugin, so no server request is made.
            iAdCallBack.onFinish(2, 0, jsonObject, "不支持请求的广告类型");
        }
    }

    //请求广告展示信息
    public void displayAd(Context context, final JSONObject gameExtra, final IAdCallBack iAdCallBack){
        // The placement id selects the entry that checkAdState stored.
        final String placementId = gameExtra.optString("placementId");
        // A missing placement id fails before any report is sent.
        if(TextUtils.isEmpty(placementId)){
            iAdCallBack.onFinish(2, 0, gameExtra, "placementId is null");
            return;
        }

        // Read once here and captured by the plugin callback, so every event report for this
        // display carries the same game id.
        final String gameId = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get("gameId"));
        // Without placementSubId, the entry stored by checkAdState drives the display; with it,
        // oldDisplayAd asks the server again.
        if(!gameExtra.has("placementSubId")) {

            //得到之前的接口中的信息
            final ZGAdInfo zgAdInfo = AdUtils.removeAdInfo(placementId);

            // There is no entry when checkAdState did not succeed for this placement or a previous
            // display already consumed it.
            if (zgAdInfo == null) {
                iAdCallBack.onFinish(2, 0, gameExtra, "135 cache obj not found");
                return;
            }

            // The type chosen by the server during checkAdState decides what the plugin shows.
            final int adType = zgAdInfo.getAdType();

            /** 推送广告埋点 */
            final AdReportBean reportBean = new AdReportBean();
            // Filled by the plugin through addPluginReport; only adAppId and thirdPlacementId are
            // copied into the report bean.
            final Map<String, Object> reportParams = new HashMap<>();
            reportBean.setAdType(adType);
            reportBean.setPlacementId(placementId);
            reportBean.setAdsId(zgAdInfo.getAdsId());
            reportBean.setSerialNum(zgAdInfo.getSerialNum());
            reportBean.setAppExtra(zgAdInfo.getAppExtra());
            reportBean.setExtraInfo(zgAdInfo.getExtraInfo());
            // The first report describes the invocation itself; plugin events below overwrite this
            // message.
            reportBean.setMsg("调用广告");

            // Lets the plugin named in the entry add its own report fields for this ad type.
            addPluginReport(adType, reportParams, zgAdInfo.getAdsName());

            Object adAppId = reportParams.get("adAppId");
            if (adAppId != null) {
                reportBean.setAdAppId(String.valueOf(adAppId));
            }
            Object thirdPlacementId = reportParams.get("thirdPlacementId");
            if (thirdPlacementId != null) {
                reportBean.setThirdPlacementId(String.valueOf(thirdPlacementId));
            }

            Map<String, Object> commonReportParams = new HashMap<>();
            commonReportParams.put("gameId", gameId);
            RequestApi api = new RequestApi();
            // Reports the invocation before the plugin is asked to display. Later events use the
            // same first argument with a report id chosen per state.
            api.commonReport(commonReportParams, 14, 12, reportBean.build(), true);

            //缓存广告信息，关闭广告时使用
            if (adType == 1 || adType == 5 || adType == 6 || adType == 7) {
                // The entry was removed above; types 1, 5, 6 and 7 put it back so removeAd can
                // find it, and other types cannot be removed through removeAd after display.
                AdUtils.addAdInfo(placementId, zgAdInfo);
            }
            // The game first receives event code 0 with "ad invoke" before the plugin starts; any
            // exception while building this is ignored.
            try {
                JSONObject callBackInfo = new JSONObject();
                callBackInfo.putOpt("adEventCode", 0);
                callBackInfo.put("msg", "ad invoke");
                callBackInfo.put("adsName", zgAdInfo.getAdsName());
                callBackInfo.put("serialNum", zgAdInfo.getSerialNum());
                iAdCallBack.onFinish(1, adType, gameExtra, callBackInfo);
            } catch (Exception e) {
            }

            // A new dispatcher for the stored plugin name. The context must be an Activity, or the
            // cast throws ClassCastException.
            AdsDispatcher dispatcher = new AdsDispatcher(zgAdInfo.getAdsName());
            dispatcher.displayAd((Activity) context, adType, gameExtra, new IAdPluginCallBack() {
                @Override
                public void onFinish(int state, String state_msg, JSONObject extra) {
                    // The plugin may call this many times for one display, once per event.
                    ZGLog.e(TAG, Arrays.asList(state, state_msg, extra).toString());
                    // Non-empty plugin messages are passed through AdUtils.isFixMsg before being
                    // reported or returned.
                    if(!AdUtils.isEmpty(state_msg)){
                        state_msg = AdUtils.isFixMsg(state_msg);
                    }
                    // The plugin's message is set first; each case below replaces it only when it
                    // is empty.
                    reportBean.setMsg(state_msg);
                    int reportId;
                    // Maps plugin state to report id: 0 to -9, 1 to 8, 2 to 9, 3 to 10, 4 to 7, 5
                    // to 13, 6 to 11. An unknown state such as 20 is reported with id 20 and then
                    // treated as state 6 for everything after.
                    switch (state) {
                        case 0://广告准备完成
                            reportId = -9;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad is ready");
                            break;
                        case 1://广告显示
                            reportId = 8;
                            if(extra != null) {
                                // The UI type is recorded only when the plugin gives a non-zero
                                // adUiType.
                                int uiType = extra.optInt("adUiType");
                                if(uiType != 0)
                                    reportBean.setUiType(extra.optInt("adUiType"));
                            }
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad is showing");
                            break;
                        case 2://显示取消
                            reportId = 9;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad cancle");
                            break;
                        case 3://广告结束
                            reportId = 10;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad finish");
                            break;
                        case 4://广告点击
                            reportId = 7;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad click");
                            break;
                        case 5://广告播放中
                            reportId = 13;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad playing");
                            break;
                        case 6://广告异常
                            reportId = 11;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("ad error");
                            break;
                        default:
                            if(!AdUtils.isEmpty(state_msg))
                                reportBean.setMsg(state_msg);
                            // The raw state becomes the report id before state is replaced with 6.
                            reportId = state;
                            state = 6;
                            break;
                    }

                    Map<String, Object> reportCommonParams = new HashMap<>();
                    reportCommonParams.put("gameId", gameId);
                    RequestApi api = new RequestApi();
                    // Every event, including state 0, is reported with the same bean, so fields
                    // set by earlier events such as uiType carry over.
                    api.commonReport(reportCommonParams, 14, reportId, reportBean.build(), true);

                    // The separate adsReport is sent only for states 2, 3, 4 and 6, with "-1" as
                    // the sub id and false as the last argument.
                    if(state == 2 || state == 4 || state == 3 || state == 6){
                        new RequestApi().adsReport(state, state_msg, adType, zgAdInfo.getAdsId(), zgAdInfo.getAdsName(), zgAdInfo.getSerialNum(), placementId, "-1", gameId, false);
                    }

                    // A null extra is replaced, so the game always receives an object.
                    if(extra == null){
                        extra = new JSONObject();
                    }

                    try {
                        // These keys overwrite any values the plugin put under the same names in
                        // extra.
                        extra.putOpt("adEventCode", state);
                        extra.put("msg", state_msg);
                        extra.put("adsName", zgAdInfo.getAdsName());
                        extra.put("serialNum", zgAdInfo.getSerialNum());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ZGLog.e(TAG, Arrays.asList(state, isShow, extra).toString());
                    // State 0 is never forwarded. State 1 is forwarded only while isShow is false;
                    // for example, a second display on the same instance reports its show event
                    // but does not forward it.
                    if ((state == 1 && isShow) || state == 0) {
                        //不往回调给游戏，只给上报。重复收到显示广告展示不往外调
                        return;
                    }

                    // Marks that a show event has reached the game.
                    if(state == 1) {
                        isShow = true;
                    }
                    ZGLog.e(TAG, "callback");
                    // The game gets 1 for every forwarded event, including cancel and error; the
                    // real outcome is in extra's adEventCode.
                    iAdCallBack.onFinish(1, adType, gameExtra, extra);
                }
            });
        } else {
            ZGLog.e("ad_info","老接口，已停止维护，2018年11月30日后该接口删除");
            // The cast requires an Activity here as well.
            oldDisplayAd((Activity) context, gameExtra, iAdCallBack, placementId);
        }
    }

    /** 老接口广告准备请求 */
    private void OldAdState(final JSONObject gameExtra, final IAdCallBack callBack, final String placementId) {
        // An existing readiness entry is reused without a server request. It is read, not removed,
        // so it stays until oldDisplayAd consumes it.
        if(AdUtils.containsAdInfo(placementId+AD_STATE)){
            ZGAdInfo adInfo = AdUtils.getAdInfo(placementId+AD_STATE);
            checkThirdAdCacheState(adInfo, callBack, gameExtra);
        } else {
            // Otherwise the server is asked which network is ready for this placement.
            new RequestApi().getAdsReadyReq(gameExtra, new IRequestCallback() {
                @Override
                public void onError(String error) {
                    callBack.onFinish(2, 0, gameExtra, error);
                }

                @Override
                public <T> void onFinished(T responseInfo, JSONObject jsonObject) {
                    if(jsonObject.optInt("ret") == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");

                        if (data != null) {
                            // remainTime is set to 0 when data arrives, and to the current time
                            // when data is missing or ret is not 1.
                            AdUtils.remainTime = 0;
                            int adsId = data.optInt("adsId");
                            int adType = data.optInt("adType");
                            String readyNum = data.optString("readyNum");
                            String adsName = ZGBaseConfigHelper.getInstance().getSDKConfig().getAdsName(adsId);

                            if(!TextUtils.isEmpty(adsName)) {
                                ZGAdInfo adInfo = new ZGAdInfo(adsId, adType, adsName);
                                // readyNum is kept so that oldDisplayAd can send it with the
                                // display request.
                                adInfo.setReadyNum(readyNum);
                                // Cached so that later readiness checks for this placement skip
                                // the server until a display consumes the entry.
                                AdUtils.addAdInfo(placementId+AD_STATE, adInfo);
                                checkThirdAdCacheState(adInfo, callBack, gameExtra);
                            } else {
                                // The server named a network the SDK config has no plugin name
                                // for.
                                callBack.onFinish(2, 0, gameExtra, adsId+"not found");
                            }
                        } else {
                            AdUtils.remainTime = System.currentTimeMillis();
                            callBack.onFinish(2, 0, gameExtra, "data is null");
                        }
                    } else {
                        AdUtils.remainTime = System.currentTimeMillis();
                        callBack.onFinish(2, 0, gameExtra, "not get ad");
                    }
                }
            });
        }
    }

    /** 判断第三方广告是否缓存 */
    private void checkThirdAdCacheState(ZGAdInfo adInfo, IAdCallBack callBack, JSONObject gameExtra) {
        // Reports success only if the chosen plugin currently caches this ad type; a null cache
        // counts as not cached. The message is null in both outcomes.
        AdsDispatcher dispatcher = new AdsDispatcher(adInfo.getAdsName());
        Vector<Integer> adVector = dispatcher.getAdsCache();
        //看下广告插件缓存了没，回调广告的状态给游戏
        if(adVector == null || !adVector.contains(adInfo.getAdType())){
            //没缓存，回调游戏失败
            callBack.onFinish(2, adInfo.getAdType(), gameExtra, null);
        } else {
            //缓存了，回调游戏成功
            callBack.onFinish(1, adInfo.getAdType(), gameExtra, null);
        }
    }

    /**
     * Display path for requests that carry placementSubId: asks the server for the ad at display
     * time instead of using the entry stored by checkAdState.
     */
    private void oldDisplayAd(Activity context, final JSONObject gameExtra, final IAdCallBack callBack, final String placementId){
        // Sent in the report bean and in adsReport, unlike the "-1" used by displayAd.
        final String placementSubId = gameExtra.optString("placementSubId");
        final String appExtra = gameExtra.optString("appExtra");

        //给请求广告的时候吧广告准备时返回的id传进去
        final String gameId = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get("gameId"));
        // The readiness entry is removed here, so the next OldAdState call for this placement goes
        // back to the server.
        if(AdUtils.containsAdInfo(placementId+AD_STATE)){
            ZGAdInfo adInfo = AdUtils.removeAdInfo(placementId + AD_STATE);
            try{
                // The stored readyNum is attached to the request object only when it is non-empty;
                // a JSONException is ignored.
                if(adInfo != null && !TextUtils.isEmpty(adInfo.getReadyNum()))
                    gameExtra.putOpt("readyNum", adInfo.getReadyNum());
            }catch (JSONException e){

            }
        }

        // Passes null as the type argument and true as the last argument, unlike the call in
        // checkAdState.
        new RequestApi().getAdsInfoReq(gameExtra, null, new IRequestCallback() {
            @Override
            public <T> void onFinished(T responseInfo, JSONObject jsonObject) {
                if(jsonObject.optInt("ret") == 1) {
                    JSONObject data = jsonObject.optJSONObject("data");

                    if (data != null) {
                        final int adsId = data.optInt("adsId");
                        final int adType = data.optInt("adType");

                        //通过adsId得到adsName，后续处理广告
                        final String serialNum = data.optString("serialNum");
                        final String adsName = ZGBaseConfigHelper.getInstance().getSDKConfig().getAdsName(adsId);

                        // From here the flow mirrors displayAd, using the values from this
                        // response instead of a stored entry.
                        if(!TextUtils.isEmpty(adsName)) {

                            /** 推送广告埋点 */
                            final AdReportBean reportBean = new AdReportBean();
                            final Map<String, Object> reportParams = new HashMap<>();
                            reportBean.setAdType(adType);
                            reportBean.setPlacementId(placementId);
                            reportBean.setPlacementSubId(placementSubId);
                            reportBean.setAdsId(adsId);
                            reportBean.setSerialNum(serialNum);
                            reportBean.setAppExtra(appExtra);
                            reportBean.setMsg("调用广告");

                            // The plugin adds its own report fields for this type, as in
                            // displayAd.
                            addPluginReport(adType, reportParams, adsName);

                            Object adAppId = reportParams.get("adAppId");
                            if(adAppId != null)
                                reportBean.setAdAppId(String.valueOf(adAppId));
                            Object thirdPlacementId = reportParams.get("thirdPlacementId");
                            if(thirdPlacementId != null)
                                reportBean.setThirdPlacementId(String.valueOf(thirdPlacementId));

                            RequestApi api = new RequestApi();
                            Map<String, Object> reportCommonParams = new HashMap<>();
                            reportCommonParams.put("gameId", gameId);
                            // Reports the invocation before the plugin is asked to display.
                            api.commonReport(reportCommonParams, 14, 12, reportBean.build(), true);

                            //缓存广告信息，关闭广告时使用
                            if (adType == 1 || adType == 5 || adType == 6) {
                                ZGAdInfo adInfo = new ZGAdInfo(adsId, adType, adsName);
                                adInfo.setSerialNum(serialNum);
                                AdUtils.addAdInfo(placementId, adInfo);
                            }

                            try {
                                JSONObject callBackInfo = new JSONObject();
                                callBackInfo.putOpt("adEventCode", 0);
                                callBackInfo.put("msg", "ad invoke");
                                callBackInfo.put("adsName", adsName);
                                callBackInfo.put("serialNum", serialNum);
                                // The game first receives event code 0 with "ad invoke"; any
                                // exception while building it is ignored.
                                callBack.onFinish(1, adType, gameExtra, callBackInfo);
                            } catch (Exception e) {
                            }

                            AdsDispatcher dispatcher = new AdsDispatcher(adsName);
                            // context is already an Activity, so no cast is needed.
                            dispatcher.displayAd(context, adType, gameExtra, new IAdPluginCallBack() {

                                @Override
                                public void onFinish(int state, String state_msg, JSONObject extra) {
                                    ZGLog.e(TAG, Arrays.asList(state, state_msg, extra).toString());
                                    if(!AdUtils.isEmpty(state_msg)){
                                        state_msg = AdUtils.isFixMsg(state_msg);
                                    }
                                    reportBean.setMsg(state_msg);
                                    int reportId;
                                    // Same state-to-report-id mapping as displayAd; only the
                                    // default messages differ.
                                    switch (state) {
                                        case 0://广告准备完成
                                            reportId = -9;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("广告准备完成");
                                            break;
                                        case 1://广告显示
                                            reportId = 8;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("显示广告");
                                            break;
                                        case 2://显示取消
                                            reportId = 9;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("显示取消");
                                            break;
                                        case 3://广告关闭
                                            reportId = 10;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("广告关闭");
                                            break;
                                        case 4://广告点击
                                            reportId = 7;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("点击广告");
                                            break;
                                        case 5://广告播放中
                                            reportId = 13;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("广告播放中");
                                            break;
                                        case 6://广告异常
                                            reportId = 11;
                                            if(AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg("广告异常");
                                            break;
                                        default:
                                            if(!AdUtils.isEmpty(state_msg))
                                                reportBean.setMsg(state_msg);
                                            reportId = state;
                                            // An unknown state is reported under its own value and
                                            // then handled as state 6.
                                            state = 6;
                                            break;
                                    }

                                    Map<String, Object> reportCommonParams = new HashMap<>();
                                    reportCommonParams.put("gameId", gameId);
                                    RequestApi api = new RequestApi();
                                    api.commonReport(reportCommonParams, 14, reportId, reportBean.build(), true);

                                    if(state == 2 || state == 4 || state == 3 || state == 6){
                                        // Unlike displayAd, this sends the real placementSubId and
                                        // true as the last argument.
                                        new RequestApi().adsReport(state, state_msg, adType, adsId, adsName, serialNum, placementId, placementSubId, gameId, true);
                                    }

                                    // A null extra is replaced, so the game always receives an
                                    // object.
                                    if(extra == null){
                                        extra = new JSONObject();
                                    }

                                    try {
                                        extra.putOpt("adEventCode", state);
                                        extra.put("msg", state_msg);
                                        extra.put("adsName", adsName);
                                        extra.put("serialNum", serialNum);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Shares isShow with displayAd, so a show event forwarded by
                                    // either path suppresses later show events from both.
                                    if ((state == 1 && isShow) || state == 0) {
                                        //不往回调给游戏，只给上报。重复收到显示广告展示不往外调
                                        return;
                                    }

                                    if(state == 1) {
                                        isShow = true;
                                    }

                                    // Forwarded events always carry 1; the event itself is in
                                    // extra's adEventCode.
                                    callBack.onFinish(1, adType, gameExtra, extra);
                                }
                            });
                        } else {
                            // The server named a network the SDK config has no plugin name for.
                            callBack.onFinish(2, 0, gameExtra, adsId+"not found");
                        }
                    } else {
                        callBack.onFinish(2, 0, gameExtra, "data is null");
                    }
                } else {
                    callBack.onFinish(2, 0, gameExtra, "not get ad");
                }
            }

            @Override
            public void onError(String error) {
                // Request errors return the raw error text.
                callBack.onFinish(2, 0, gameExtra, error);
            }
        }, true);
    }

    //关闭广告
    public void removeAd(Context context, final JSONObject gameExtra, final IAdCallBack iAdCallBack){
        // The placement id selects the entry that displayAd or oldDisplayAd put back for types
        // that support removal.
        final String placementId = gameExtra.optString("placementId");
        final String gameId = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get("gameId"));

        // Read, not removed, here. When no entry exists the method returns without calling
        // iAdCallBack at all.
        final ZGAdInfo adInfo = AdUtils.getAdInfo(placementId);

        if(adInfo != null) {
            AdsDispatcher dispatcher = new AdsDispatcher(adInfo.getAdsName());
            // The context must be an Activity, or the cast throws ClassCastException.
            dispatcher.removeAd((Activity)context, adInfo.getAdType(), gameExtra, new IAdPluginCallBack() {
                @Override
                public void onFinish(int state, String state_msg, JSONObject extra) {
                    ZGLog.e(TAG, Arrays.asList("remove", state, state_msg, extra).toString());
                    // The entry is dropped on the first plugin callback, whatever the state, so a
                    // second removeAd for this placement does nothing.
                    AdUtils.removeAdInfo(placementId);
                    if(!AdUtils.isEmpty(state_msg)){
                        state_msg = AdUtils.isFixMsg(state_msg);
                    }
                    // The report bean is rebuilt from the stored entry, since no bean from the
                    // display is available here.
                    AdReportBean reportBean = new AdReportBean();
                    reportBean.setAdType(adInfo.getAdType());
                    reportBean.setPlacementId(placementId);
                    reportBean.setAdsId(adInfo.getAdsId());
                    reportBean.setSerialNum(adInfo.getSerialNum());
                    reportBean.setAppExtra(adInfo.getAppExtra());
                    reportBean.setExtraInfo(adInfo.getExtraInfo());
                    reportBean.setMsg(state_msg);
                    Map<String, Object> reportParams = new HashMap<>();

                    // The plugin adds its own report fields, as in the display paths.
                    addPluginReport(adInfo.getAdType(), reportParams, adInfo.getAdsName());

                    Object adAppId = reportParams.get("adAppId");
                    if(adAppId != null)
                        reportBean.setAdAppId(String.valueOf(adAppId));
                    Object thirdPlacementId = reportParams.get("thirdPlacementId");
                    if(thirdPlacementId != null)
                        reportBean.setThirdPlacementId(String.valueOf(thirdPlacementId));

                    // Plugin state 16 becomes 3; every other state becomes 6.
                    switch (state) {
                        case 16://广告关闭
                            state = 3;
                            if(AdUtils.isEmpty(state_msg))
                                reportBean.setMsg("广告关闭");
                            break;
                        default:
                            state = 6;
                            break;
                    }

                    Map<String, Object> reportCommonParams = new HashMap<>();
                    reportCommonParams.put("gameId", gameId);
                    RequestApi api = new RequestApi();
                    // Always reported with id 10, whichever state the plugin returned.
                    api.commonReport(reportCommonParams, 14, 10, reportBean.build(), true);

                    // Whether placementSubId is present decides the last argument of adsReport,
                    // and the sub id itself is sent as an empty string.
                    boolean isNewInterface = gameExtra.has("placementSubId");
                    new RequestApi().adsReport(state, state_msg, adInfo.getAdType(), adInfo.getAdsId(), adInfo.getAdsName(), adInfo.getSerialNum(), placementId, "", gameId, isNewInterface);

                    // A null extra is replaced, so the game always receives an object.
                    if(extra == null){
                        extra = new JSONObject();
                    }

                    try {
                        extra.putOpt("adEventCode", state);
                        extra.put("msg", state_msg);
                        extra.put("adsName", adInfo.getAdsName());
                        extra.put("serialNum", adInfo.getSerialNum());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The game receives 1 even when the state was mapped to 6; the outcome is in
                    // extra's adEventCode.
                    iAdCallBack.onFinish(1, adInfo.getAdType(), gameExtra, extra);
                }
            });
        }
    }

    /**
     * Asks the named plugin to add its general report fields and then its fields for the given ad
     * type into reportParams. With an empty name, nothing is added and the callers' lookups of
     * adAppId and thirdPlacementId find nothing.
     */
    private void addPluginReport(int adType, Map<String, Object> reportParams, String adsName){
        if(!TextUtils.isEmpty(adsName)) {
            AdsDispatcher dispatcher = new AdsDispatcher(adsName);
            dispatcher.appendReportParam(reportParams);
            dispatcher.appendSubPluginParam(adType, reportParams);
        }
    }
}
