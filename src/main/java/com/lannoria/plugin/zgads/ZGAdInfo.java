/*
 * Holds one ad entry. The id, type and name are fixed at construction; the serial number, the two
 * extra strings and the ready number can be set later. AdUtils stores these objects under string
 * keys.
 */
package com.lannoria.plugin.zgads;

public class ZGAdInfo {
    private static final String TAG = "ZGAdInfo";

    private int mAdsId;
    private int mAdType;
    private String mAdsName;
    private String mSerialNum;
    private String appExtra;
    private String extraInfo;
    /**
     * Only setReadyNum sets it, so it is null until then.
     */
    private String mReadyNum;

    /**
     * Leaves the serial number, both extra strings and the ready number null.
     */
    public ZGAdInfo(int adsId, int adType, String adsName) {
        mAdsId = adsId;
        mAdType = adType;
        mAdsName = adsName;
    }

    public ZGAdInfo(int adsId, int adType, String adsName, String serialNum, String appExtra, String extraInfo) {
        mAdsId = adsId;
        mAdType = adType;
        mAdsName = adsName;
        mSerialNum = serialNum;
        this.appExtra = appExtra;
        this.extraInfo = extraInfo;
    }

    public int getAdType() {
        return mAdType;
    }

    public int getAdsId() {
        return mAdsId;
    }

    public String getAdsName() {
        return mAdsName;
    }

    public String getAppExtra() {
        return appExtra;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getReadyNum() {
        return mReadyNum;
    }

    public String getSerialNum() {
        return mSerialNum;
    }

    public void setAppExtra(String appExtra) {
        this.appExtra = appExtra;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setReadyNum(String readyNum) {
        this.mReadyNum = readyNum;
    }

    public void setSerialNum(String serialNum) {
        this.mSerialNum = serialNum;
    }
}
