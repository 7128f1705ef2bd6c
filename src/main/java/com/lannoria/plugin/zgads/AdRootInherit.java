/*
 * Base class for ad-network adapters. The lifecycle hooks are empty so that subclasses can
 * override only what they need. The report helpers build an AdReportBean from an ad's identifiers
 * and send it through RequestApi.commonReport, together with the gameId from the platform's app
 * extra info. startLoadReport and loadSuccessReport differ only in the report code they pass to
 * adReport.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;

import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.service.RequestApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 广告代理基类
 */
public class AdRootInherit {

    /**
     * Holds the vector given to setCacheList2 by reference, so later changes the caller makes to
     * that vector are visible here. It is null until that call.
     */
    protected Vector<Integer> mAdCacheList;

    public void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack adPlusinCallback){}

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void setCacheList2(Vector<Integer> adsCache2) {
        this.mAdCacheList = adsCache2;
    }

    public void startLoadReport(int adType, int adID, String adNetworkID, String adNetworkPlacementID, String msg) {
        // Report code 20 marks the start of a load. loadSuccessReport uses -9 for the same report.
        adReport(adType, adID, adNetworkID, adNetworkPlacementID, msg, 20);
    }

    public void loadSuccessReport(int adType, int adID, String adNetworkID, String adNetworkPlacementID, String msg) {
        adReport(adType, adID, adNetworkID, adNetworkPlacementID, msg, -9);
    }

    public void adReport(int adType, int adID, String adNetworkID, String adNetworkPlacementID, String reportMsg, int reportCode) {
        AdReportBean adReportBean = new AdReportBean();
        adReportBean.setAdType(adType);
        adReportBean.setAdsId(adID);
        adReportBean.setAdAppId(adNetworkID);
        adReportBean.setThirdPlacementId(adNetworkPlacementID);
        adReportBean.setMsg(reportMsg);
        // String.valueOf turns a missing gameId into the text "null", so the report is still sent
        // with that value rather than failing.
        String gameId = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get("gameId"));
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameId);
        // reportCode comes from the caller unchanged. The bean is serialised with build() just
        // before the request.
        new RequestApi().commonReport(params, 14, reportCode, adReportBean.build(), true);
    }


}
