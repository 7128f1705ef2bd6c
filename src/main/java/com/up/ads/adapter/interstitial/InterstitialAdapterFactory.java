/*
 * Maps a platform name from configuration to a new ad adapter for the interstitial slot.
 * createAdapter tests the name against each AdPlatform name in a fixed order. It returns the
 * adapter from the first branch whose name matches and whose ad SDK AdJarChecker reports as
 * available. Only the inner platform has no availability check. Besides interstitial adapters,
 * several names map to reward video adapters, which are returned through the same BaseAdAdapter
 * type.
 */
package com.up.ads.adapter.interstitial;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.common.AdAdapter2;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.interstitial.networks.AdmobInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.AmazonInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ApplovinInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.ChartboostInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.FacebookInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.InnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.IronsourceInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.NendInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInnerInterstitialAdapter;
import com.up.ads.adapter.interstitial.networks.PlayableInterstitialAdapter;
import com.up.ads.adapter.reward.AdColonyRewardAdapter;
import com.up.ads.adapter.reward.AdmobRewardAdapter;
import com.up.ads.adapter.reward.FacebookRewardAdapter;
import com.up.ads.adapter.reward.IronSourceRewardVideoAdapter;
import com.up.ads.adapter.reward.MaioRewardVideoAdapter;
import com.up.ads.adapter.reward.UnityRewardVideoAdapter;
import com.up.ads.adapter.reward.VkRewardVideoAdapter;
import com.up.ads.adapter.reward.VungleRewardVideoAdapter;
import com.up.ads.sdkcheck.AdJarChecker;

public class InterstitialAdapterFactory extends AdAdapter2 {

    /**
     * A null platform throws from equals, since the name is the receiver of every comparison. When
     * a name matches but its SDK check fails, that branch falls through to the remaining ones and
     * the method ends with null.
     */
    @Override
    public BaseAdAdapter createAdapter(Context context, String platform) {
        if (platform.equals(AdPlatform.ADMOB.getPlatformName()) && AdJarChecker.isAdmobAvailable()) {
            return AdmobInterstitialAdapter.create(context);
        }else if (platform.equals(AdPlatform.FACEBOOK.getPlatformName()) && AdJarChecker.isFacebookAvailable()) {
            return FacebookInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.INNER.getPlatformName())) {
            return InnerInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.NEND.getPlatformName()) && AdJarChecker.isNendAvailable()) {
            return NendInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.APPLOVIN.getPlatformName()) && AdJarChecker.isApplovinAvailable()) {
            return ApplovinInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.IRONSOURCE.getPlatformName()) && AdJarChecker.isIronSourceAvailable()) {
            return IronsourceInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.CHARTBOOST.getPlatformName()) && AdJarChecker.isChartboostAvailable()) {
            return ChartboostInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.PLAYABLEADS.getPlatformName()) && AdJarChecker.isPlayableAdsAvailable()) {
            return PlayableInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()) && AdJarChecker.isPlayableAdsInnerAvailable()) {
            return PlayableInnerInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.AMAZON.getPlatformName()) && AdJarChecker.isAmazonAvailable()) {
            return AmazonInterstitialAdapter.create(context);
        } else if (platform.equals(AdPlatform.VK.getPlatformName()) && AdJarChecker.isVkAvailable()) {
            return VkRewardVideoAdapter.create(context);
        } else if (platform.equals(AdPlatform.VUNGLE.getPlatformName()) && AdJarChecker.isVungleAvailable()) {
        	return VungleRewardVideoAdapter.create(context);
        } else if (platform.equals(AdPlatform.UNITY.getPlatformName()) && AdJarChecker.isUnityAvailable()) {
        	return UnityRewardVideoAdapter.newInstance(context);
        } else if (platform.equals(AdPlatform.FACEBOOK_R.getPlatformName()) && AdJarChecker.isFacebookRewardAvailable()) {
            return FacebookRewardAdapter.newInstance(context);
        }  else if (platform.equals(AdPlatform.ADCOLONY.getPlatformName()) && AdJarChecker.isAdColonyAvailable()) {
        	return AdColonyRewardAdapter.newInstance(context);
        } else if (platform.equals(AdPlatform.MAIO.getPlatformName()) && AdJarChecker.isMaioAvailable()) {
        	return MaioRewardVideoAdapter.newInstance(context);
        } else if (platform.equals(AdPlatform.ADMOB_R.getPlatformName()) && AdJarChecker.isAdmobAvailable()) {
        	return AdmobRewardAdapter.newInstance(context);
        } else if (platform.equals(AdPlatform.IRONSOURCE_R.getPlatformName()) && AdJarChecker.isIronSourceAvailable()) {
        	return IronSourceRewardVideoAdapter.newInstance(context);
        }
        // Callers receive null for an unknown or unavailable platform and must handle it.
        return null;
    }


}
