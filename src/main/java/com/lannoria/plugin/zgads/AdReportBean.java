/*
 * Collects the fields of one ad report. build joins them into a single '#'-separated string in a
 * fixed order, with strings cleaned by fixStr and the numbers written as they are.
 */
package com.lannoria.plugin.zgads;

import android.text.TextUtils;

/**
 * ads
 * 广告上报类
 */
public class AdReportBean {
    private int adsId;
    private String placementId;
    private String placementSubId;
    private int adType;
    private String msg;
    private String serialNum;
    private String thirdPlacementId;
    private String adAppId;
    private int uiType;
    private String extraInfo;
    private String appExtra;

    /**
     * null, an empty string and the literal text "null" all become "", so no "null" text appears
     * in the report.
     */
    private String fixStr(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return "";
        }

        return str;
    }

    /**
     * Field order: adType, placementId, placementSubId, adsId, serialNum, msg, appExtra,
     * extraInfo, adAppId, thirdPlacementId, uiType, which is 11 fields and 10 separators. Example:
     * adType 4, adsId 7, uiType 0 and all strings null give "4###7#######0". A '#' inside a value
     * is written as it is.
     */
    public String build() {
        StringBuilder rawpushing = new StringBuilder();
        rawpushing.append(adType).append("#").append(fixStr(placementId)).append("#").append(fixStr(placementSubId)).append("#")
                .append(adsId).append("#")
                .append(fixStr(serialNum)).append("#").append(fixStr(msg)).append("#").append(fixStr(appExtra)).append("#")
                .append(fixStr(extraInfo)).append("#").append(fixStr(adAppId)).append("#")
                .append(fixStr(thirdPlacementId)).append("#").append(uiType);

        return rawpushing.toString();
    }

    public String getAdAppId() {
        return adAppId;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdsId() {
        return adsId;
    }

    public String getAppExtra() {
        return appExtra;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getMsg() {
        return msg;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPlacementSubId() {
        return placementSubId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getThirdPlacementId() {
        return thirdPlacementId;
    }

    public int getUiType() {
        return uiType;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public void setAppExtra(String appExtra) {
        this.appExtra = appExtra;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlacementSubId(String placementSubId) {
        this.placementSubId = placementSubId;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public void setThirdPlacementId(String thirdPlacementId) {
        this.thirdPlacementId = thirdPlacementId;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }
}
