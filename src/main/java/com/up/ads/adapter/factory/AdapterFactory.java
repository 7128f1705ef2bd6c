/*
 * Maps a channel name to a new reward-video adapter for one ad network, but only when AdJarChecker
 * reports that network's SDK classes as present. createAdapter compares channelName with each
 * AdPlatform name in a fixed order and returns the result of the first matching branch's factory
 * method. A name that matches no platform, or a platform whose jar check fails, yields null, so
 * callers must handle a null adapter.
 */
package com.up.ads.adapter.factory;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.common.BaseAdapterFactory;
import com.up.ads.adapter.reward.AdColonyRewardAdapter;
import com.up.ads.adapter.reward.AdMobNewRewardAdapter;
import com.up.ads.adapter.reward.AdmobRewardAdapter;
import com.up.ads.adapter.reward.AppLovinRewardAdapter;
import com.up.ads.adapter.reward.ChartboostRewardAdapter;
import com.up.ads.adapter.reward.FacebookRewardAdapter;
import com.up.ads.adapter.reward.IronSourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.NendRewardVideoAdapter;
import com.up.ads.adapter.reward.PlayableAdsRewardAdapter;
import com.up.ads.adapter.reward.PlayableInnerAdsRewardAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.adapter.reward.VkRewardVideoAdapter;
import com.up.ads.adapter.reward.VungleRewardVideoAdapter;
import com.up.ads.sdkcheck.AdJarChecker;

/**
 * a place to define which adapter is enabled in the environment
 * */

public class AdapterFactory extends BaseAdapterFactory{
    /**
     * channelName must be non-null because equals is called on it. Each branch needs an exact,
     * case-sensitive name match and a passing jar check. A null result can also come from the
     * adapter's own factory method: AdColonyRewardAdapter and AdMobNewRewardAdapter return null
     * when the context is not an Activity.
     */
    @Override
    public BaseAdAdapter createAdapter(Context context, String channelName) {
        // ADMOB_NEW and ADMOB are separate branches. They use different adapter classes and
        // different jar checks.
        if(channelName.equals(AdPlatform.ADMOB_NEW.getPlatformName())&&AdJarChecker.hasAdmobNewJars()){
            return AdMobNewRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.VUNGLE.getPlatformName())&&AdJarChecker.hasVungleJars()){
            return VungleRewardVideoAdapter.create(context);
        }else if(channelName.equals(AdPlatform.FACEBOOK.getPlatformName())&&AdJarChecker.hasFacebookVideoJars()){
            return FacebookRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.VK.getPlatformName())&&AdJarChecker.hasVkJars()){
            return VkRewardVideoAdapter.create(context);
        }else if(channelName.equals(AdPlatform.NEND.getPlatformName())&&AdJarChecker.hasNendJars()){
            return NendRewardVideoAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.ADCOLONY.getPlatformName())&&AdJarChecker.hasAdColonyJars()){
            return AdColonyRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.APPLOVIN.getPlatformName())&&AdJarChecker.hasAppLovinJars()){
            return AppLovinRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.UNITY.getPlatformName())&&AdJarChecker.hasUnityJars()){
            return UnityRewardVideoAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.MAIO.getPlatformName())&&AdJarChecker.hasMaioJars()){
            return MaioRewardVideoAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.ADMOB.getPlatformName())&&AdJarChecker.hasAdmobJars()){
            return AdmobRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.IRONSOURCE.getPlatformName())&&(AdJarChecker.hasIronSourceJars())){
            return IronSourceRewardVideoAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.CHARTBOOST.getPlatformName())&&(AdJarChecker.hasChartboostJars())){
            return ChartboostRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.PLAYABLEADS.getPlatformName())&&AdJarChecker.hasPlayableJars()){
            return PlayableAdsRewardAdapter.newInstance(context);
        }else if(channelName.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())&&AdJarChecker.hasPlayableInnerJars()){
            return PlayableInnerAdsRewardAdapter.newInstance(context);
        }
        // Reached for an unknown name, or when the matching network's jar check fails. No other
        // adapter is tried in its place.
        return null;
    }
}
