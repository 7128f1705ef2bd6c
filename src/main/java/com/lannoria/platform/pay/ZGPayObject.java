/*
 * Holds the changing state of one payment: the caller's ZGPayInfo plus choices made while it runs,
 * such as the pay types already tried, whether a first attempt has finished and a forced
 * third-party SDK type. ZGPay reads and changes it between reruns of pay().
 */
package com.lannoria.platform.pay;

import android.text.TextUtils;

import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.annotation.Keep;

/**
 * 负责管理支付参数、运营商类型、指定支付类型等
 */
@Keep
public class ZGPayObject {
    /**
     * 手机运营商类型
     */
    private int mNetworkType;
    /**
     * 支付参数集合
     */
    private ZGPayInfo mPayInfo;
    /**
     * 此次操作所用支付类型
     */
    private String mUsedPayType;
    /**
     * 第一次完成支付之后，置为true
     */
    private boolean mAfterFirstPay;
    /**
     * 外面指定的第三方SDK类型
     */
    private String mThirdSdkType;
    /**
     * 第三方弹窗类型
     */
    private String mThirdPopUpType;
    /**
     * 是否是不使用UI的支付方式
     */
    private boolean mWithoutUi;

    private String mPayForm;

    /**
     * Leaves mPayInfo null, so setUsedPayType throws until setPayInfo is called.
     */
    public ZGPayObject() {

    }
    
    /**
     * A null payInfo is accepted here.
     */
    public ZGPayObject(ZGPayInfo payInfo) {
        mPayInfo = payInfo;
        if(  TextUtils.isEmpty(mThirdSdkType) && (mPayInfo != null)  ){
            if(mPayInfo.getExtra().containsKey("third_party_type")){
            
                // String.valueOf turns any stored value into text, so an Integer 12 becomes "12";
                // when the key is absent the type stays null and ZGPay asks the server for a pay
                // type.
                mThirdSdkType = String.valueOf(mPayInfo.getExtra().get("third_party_type"));
            }
        }
    }

    public String getPayForm() {
        return mPayForm;
    }

    public int getNetworkType() {
        return mNetworkType;
    }

    public ZGPayInfo getPayInfo() {
        return mPayInfo;
    }

    public String getThirdPopUpType() {
        return mThirdPopUpType;
    }

    public String getThirdSdkType() {
        return mThirdSdkType;
    }

    public String getUsedPayType() {
        return mUsedPayType;
    }

    public boolean isAfterFirstPay() {
        return mAfterFirstPay;
    }

    public boolean isWithoutUi() {
        return mWithoutUi;
    }

    public void setAfterFirstPay(boolean afterFirstPay) {
        mAfterFirstPay = afterFirstPay;
    }

    public void setNetworkType(int networkType) {
        mNetworkType = networkType;
    }

    public void setPayForm(String payForm) {
        mPayForm = payForm;
    }

    public void setPayInfo(ZGPayInfo payInfo) {
        mPayInfo = payInfo;
    }

    public void setThirdPopUpType(String thirdPopUpType) {
        mThirdPopUpType = thirdPopUpType;
    }

    public void setThirdSdkType(String thirdSdkType) {
        mThirdSdkType = thirdSdkType;
    }

    /**
     * 设置此次操作所用支付类型
     */
    public void setUsedPayType(String usedPayType) {
        // Needs a non-null mPayInfo; writing "usedPayType" into the extras lets code handed
        // getPayInfo() see which types were tried.
        mUsedPayType = usedPayType;
        
        //将实际使用的支付方式存入mPayInfo中
        mPayInfo.getExtra().put("usedPayType", usedPayType);
    }

    public void setWithoutUi(boolean withoutUi) {
        mWithoutUi = withoutUi;
    }
}
