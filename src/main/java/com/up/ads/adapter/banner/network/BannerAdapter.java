/*
 * Base class holding the state that every banner adapter shares: configuration, ad subtype, click
 * listener, and the loading, requestTime and lastLoadTime fields that subclasses update from their
 * network callbacks. Subclasses call markRequested just before starting a request and clear
 * loading on success or failure. isLoadPending and isValid read these fields to tell whether a
 * request is in flight and whether any ad has ever loaded.
 */
package com.up.ads.adapter.banner.network;

import android.view.View;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.banner.BannerListener;
import com.up.ads.adapter.banner.BannerLoadCallback;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.common.AdType;
import com.up.ads.tool.LogHelper;

/**
 * 代理平台适配器基类
 */
public abstract class BannerAdapter {
    /**
     * 具体配置
     */
    protected AdConfig2 mAffInfo;
    //广告类型 默认横幅/banner类型
    protected AdType adType = AdType.BANNER;

    protected BannerListener bannerListener;

    protected boolean loading = false;

    protected long requestTime;

    //最新一次的加载成功时间，如果为0，则未成功加载过
    protected long lastLoadTime;

    /**
     * Multiplies dp by the screen density and rounds; for example, 50 dp at density 2.75 gives
     * 137.5, which rounds to 138.
     */
    protected int dpToPx(int dp){
        float density = UPAdsSdk.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public abstract String getType();

    /**
     * 监听
     */
    public void setBannerListener(BannerListener bannerListener){
        this.bannerListener = bannerListener;
    }

    /**
     * 加载， 异步
     */
    public abstract void load(final BannerLoadCallback callback);

    /**
     * 设置广告细分类型
     */
    public void setAdType(AdType adType){
        this.adType = adType;
    }

    /**
     * 设置具体配置
     */
    public void setAffInfo(AdConfig2 affInfo){
        this.mAffInfo = affInfo;
    }

    /**
     * 返回视图
     */
    public abstract View getView();

    /**
     * 销毁
     */
    public abstract void destroy();

    public void markRequested() {
        requestTime = System.currentTimeMillis();
        loading = true;
    }
    /**
     * Sixty seconds in milliseconds. A request older than this no longer counts as pending, even
     * if no callback arrived.
     */
    protected static final long LOAD_TIMEOUT = 60 * 1000;

    /**
     * 加载中
     */
    public boolean isLoadPending(){
        // Example: with requestTime t, a check at t + 61000 gives 61000 > 60000, so loading is
        // forced to false. At t + 30000 the current loading value is returned unchanged. Before
        // any markRequested, requestTime is 0, so the difference is huge and the result is false.
        boolean pending = System.currentTimeMillis() - requestTime <= LOAD_TIMEOUT;
        if(!pending){
            loading = false;
        }
        return loading;
    }
    public void resetLoading(){
        loading = false;
    }

    /**
     * 获取具体配置
     */
    public AdConfig2 getAffInfo() {
        return mAffInfo;
    }

    /**
     * 是否可用
     */
    public boolean isValid(){
        // Once any load succeeds this stays true, because destroy in these adapters does not reset
        // lastLoadTime.
        boolean valid = lastLoadTime != 0L;
        LogHelper.logDebug("BannerAdapter isValid: " + valid);
        return valid;
    }
}
