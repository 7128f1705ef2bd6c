/*
 * Maps a platform name to a new banner adapter for that network, but only when AdJarChecker
 * reports that network's classes are present. A configured network whose library is absent yields
 * null instead of failing to load classes. The checks run in a fixed order and the first match
 * wins.
 */
package com.up.ads.adapter.banner;

import android.content.Context;

import com.up.ads.adapter.banner.network.AdmobBannerAdapter;
import com.up.ads.adapter.banner.network.AmazonBannerAdapter;
import com.up.ads.adapter.banner.network.ApplovinBannerAdapter;
import com.up.ads.adapter.banner.network.BannerAdapter;
import com.up.ads.adapter.banner.network.FacebookBannerAdapter;
import com.up.ads.adapter.banner.network.UnityBannerAdapter;
import com.up.ads.adapter.banner.network.VkBannerAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.sdkcheck.AdJarChecker;

public class BannerAdapterFactory {
    /**
     * type is the receiver of equals, so a null type throws NullPointerException. An unknown name,
     * or a known one without its jars, falls through to null. The context is used only by the
     * Unity branch, which goes through UnityBannerAdapter.newInstance rather than a constructor.
     */
    public static BannerAdapter create(Context context, String type){
        if (type.equals(AdPlatform.ADMOB.getPlatformName()) && AdJarChecker.hasAdmobJars()){
            // AdMob 广告加载逻辑
            return new AdmobBannerAdapter();
        } else if (type.equals(AdPlatform.FACEBOOK.getPlatformName()) && AdJarChecker.hasFacebookJars()){
            // Facebook 广告加载逻辑
            return new FacebookBannerAdapter();
        } else if (type.equals(AdPlatform.VK.getPlatformName()) && AdJarChecker.hasVkJars()){
            // VK Ads 广告加载逻辑
            return new VkBannerAdapter();
        } else if (type.equals(AdPlatform.APPLOVIN.getPlatformName()) && AdJarChecker.hasAppLovinJars()){
            // applovin 广告加载逻辑
            return new ApplovinBannerAdapter();
        } else if (type.equals(AdPlatform.AMAZON.getPlatformName()) && AdJarChecker.hasAmazonJars()){
            // AMAZON 广告加载逻辑
            return new AmazonBannerAdapter();
        } else if (type.equals(AdPlatform.UNITY.getPlatformName()) && AdJarChecker.hasUnityBannerJars()){
            // Unity Banner 广告加载逻辑
            return UnityBannerAdapter.newInstance(context);
        }
        return null;
    }
}
