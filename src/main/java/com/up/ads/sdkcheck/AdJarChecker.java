/*
 * Probes the classpath for the ad network SDKs the mediation layer can use, by asking
 * Helper.hasClass whether known class names load. hasDexJar says whether a named dex bundle can be
 * skipped because its classes are already present. isPlatformAvailable gates each platform name on
 * its class check, and getSdkVersion reports a version for an available platform from an SDK call,
 * a resource or a static field read by reflection. Some checks also require another check, such as
 * the Vungle check requiring Gson, and every failed probe writes a debug log line.
 */
package com.up.ads.sdkcheck;

import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.amazon.device.ads.AdRegistration;
import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.unity3d.ads.UnityAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;

import java.lang.reflect.Field;

import jp.maio.sdk.android.MaioAds;

public class AdJarChecker {

    /**
     * Tests the dex name against each known bundle in turn and returns true at the first one whose
     * classes already load. A name that matches a bundle whose classes are missing falls through
     * the later tests and ends false. A null name throws NullPointerException at the first
     * contains.
     */
    public static boolean hasDexJar(String dex) {
        boolean success = false;

        if (dex.contains("dex_adcolony")) {
            success = hasAdColonyJars();
            if (success) {
                LogHelper.logDebug("dex_adcolony 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_applovin")) {
            success = hasAppLovinJars();
            if (success) {
                LogHelper.logDebug("dex_applovin 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        // Using equals means dex_facebook.jar and dex_facebook_exo_player.jar each reach only
        // their own check, whereas contains("dex_facebook") would match both. The gson bundle also
        // needs its exact file name, while the other bundles match on a substring, so a name like
        // dex_vungle_v2.jar still counts.
        if (dex.equals("dex_facebook.jar")) {
            success = hasFacebookJars();
            if (success) {
                LogHelper.logDebug("dex_facebook 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.equals("dex_facebook_exo_player.jar")) {
            success = hasExoPlayerJars();
            if (success) {
                LogHelper.logDebug("dex_facebook_exo_player 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.equals("dex_support_gson27.jar")) {
            success = hasGsonJars();
            if (success) {
                LogHelper.logDebug("dex_support_gson27 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_unityads")) {
            success = hasUnityJars();
            if (success) {
                LogHelper.logDebug("dex_unityads 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_vungle")) {
            success = hasVungleJars();
            if (success) {
                LogHelper.logDebug("dex_vungle 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_chartboost")) {
            success = hasChartboostJars();
            if (success) {
                LogHelper.logDebug("dex_chartboost 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_playable")) {
            success = hasPlayableJars();
            if (success) {
                LogHelper.logDebug("dex_playable 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_ironsource")) {
            success = hasIronSourceJars();
            if (success) {
                LogHelper.logDebug("dex_ironsource 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_vk")) {
            success = hasVkJars();
            if (success) {
                LogHelper.logDebug("dex_vk 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_maio")) {
            success = hasMaioJars();
            if (success) {
                LogHelper.logDebug("dex_maio 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_nend")) {
            success = hasNendJars();
            if (success) {
                LogHelper.logDebug("dex_nend 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        if (dex.contains("dex_amazon")) {
            success = hasAmazonJars();
            if (success) {
                LogHelper.logDebug("dex_amazon 不需要处理，sdk calss 已经存在");
                return true;
            }
        }

        return success;
    }

    /**
     * An unavailable platform yields the ✘ mark. Otherwise each matching branch overwrites
     * version, so a name that matches several branches keeps the last value. A Throwable from any
     * lookup empties the result, and an empty result from any source is reported as unknown.
     */
    public static String getSdkVersion(Context context, String platform) {
        String version = "✘";

        // A null platform throws inside isPlatformAvailable before any branch runs.
        if (isPlatformAvailable(platform)) {
            try {
                // All three AdMob names report the same Play services integer resource.
                if (platform.equals(AdPlatform.ADMOB.getPlatformName())
                        || platform.equals(AdPlatform.ADMOB_NEW.getPlatformName())
                        || platform.equals(AdPlatform.ADMOB_R.getPlatformName())) {
                    // The resource id is resolved by name against the SDK's own context but read
                    // through the caller's context. If that read throws, the result becomes
                    // unknown.
                    int resId = Helper.getResId(UPAdsSdk.getContext(), "integer", "google_play_services_version");
                    version = "" + context.getResources().getInteger(resId);
                }

                if (platform.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                    version = AdColony.getSDKVersion();
                }

                if (platform.equals(AdPlatform.UNITY.getPlatformName())) {
                    version = UnityAds.getVersion();
                }

                if (platform.equals(AdPlatform.VUNGLE.getPlatformName())) {
                    // readStaticField returns empty text when the class or field is absent, which
                    // ends as unknown below.
                    version = readStaticField("com.vungle.warren.BuildConfig", "VERSION_NAME");
                }

                if (platform.equals(AdPlatform.APPLOVIN.getPlatformName())) {
                    version = readStaticField("com.applovin.sdk.AppLovinSdk", "VERSION");
                }

                if (platform.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                    version = Chartboost.getSDKVersion();
                }

                if (platform.equals(AdPlatform.PLAYABLEADS.getPlatformName())) {
                    version = readStaticField("com.beldedor.playablead.BuildConfig", "VERSION_NAME");
                }

                // The suffix depends only on whether the bidding request class loads. A failed
                // field read still gets a suffix: an empty version gives "-nobid" alone, which is
                // not empty and so is never turned into unknown.
                if (platform.equals(AdPlatform.FACEBOOK.getPlatformName()) || platform.equals(AdPlatform.FACEBOOK_R.getPlatformName())) {
                    String sdkVersion = readStaticField("com.facebook.ads.BuildConfig", "VERSION_NAME");
                    if (!Helper.hasClass("com.facebook.bidding.FBAdBidRequest")) {
                        version = sdkVersion + "-nobid";
                    } else {
                        version = sdkVersion + "-bid";
                    }
                }

                if (platform.equals(AdPlatform.IRONSOURCE.getPlatformName()) || platform.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) {
                    version = IronSourceUtils.getSDKVersion();
                }

                if (platform.equals(AdPlatform.VK.getPlatformName())) {
                    version = readStaticField("com.my.target.nativeads.BuildConfig", "e");
                }

                if (platform.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                    version = readStaticField("com.beldedor.playablead.BuildConfig", "VERSION_NAME");
                }

                if (platform.equals(AdPlatform.MAIO.getPlatformName())) {
                    version =  MaioAds.getSdkVersion();
                }

                if (platform.equals(AdPlatform.NEND.getPlatformName())) {
                    // This platform always reports an empty version, which the check below turns
                    // into unknown.
                    version = "";
                }

                if (platform.equals(AdPlatform.INNER.getPlatformName())) {
                    version = "3.0.06";
                }

                if (platform.equals(AdPlatform.APPLOVIN.getPlatformName())) {
                    version = readStaticField("com.applovin.sdk.AppLovinSdk", "VERSION");
                }

                if (platform.equals(AdPlatform.AMAZON.getPlatformName())) {
                    version = AdRegistration.getVersion();
                }

            } catch (Throwable t) {
                version = "";
            }

            if (TextUtils.isEmpty(version)) {
                version = "unknown";
            }
        }
        return version;
    }

    /**
     * Loads the class by name and reads the named declared field, making it accessible first so
     * private fields can be read too. Passing the Class object as the target is ignored for a
     * static field. The value goes through toString, so an int constant comes back as its decimal
     * text and a null value throws into the catch.
     */
    private static String readStaticField(String clazz, String filed) {
        String result = "";
        try {
            Class aClass = Class.forName(clazz);
            Field field = aClass.getDeclaredField(filed);
            field.setAccessible(true);
            result = field.get(aClass).toString();
        } catch (Throwable t) {
            // missing class, missing field or null value: empty result
        }
        return result;
    }

    /**
     * Returns true only when the name matches a known platform and that network's classes load.
     * Because && short-circuits, only the matching platform's classes are probed. The _R names
     * reuse the base network's check, INNER needs no classes, and an unknown name returns false.
     * Facebook needs the rewarded-video class as well as the base set.
     */
    public static boolean isPlatformAvailable(String platform) {
        if (platform.equals(AdPlatform.ADMOB.getPlatformName()) && hasAdmobJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.ADMOB_NEW.getPlatformName()) && hasAdmobNewJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.ADCOLONY.getPlatformName()) && hasAdColonyJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.VUNGLE.getPlatformName()) && hasVungleJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.UNITY.getPlatformName()) && hasUnityJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.APPLOVIN.getPlatformName()) && hasAppLovinJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.CHARTBOOST.getPlatformName()) && hasChartboostJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.PLAYABLEADS.getPlatformName()) && hasPlayableJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.FACEBOOK.getPlatformName()) && hasFacebookVideoJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.IRONSOURCE.getPlatformName()) && hasIronSourceJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.VK.getPlatformName()) && hasVkJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName()) && hasPlayableInnerJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.MAIO.getPlatformName()) && hasMaioJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.NEND.getPlatformName()) && hasNendJars()) {
            return true;
        }

        // inner ads equal to true
        if (platform.equals(AdPlatform.INNER.getPlatformName())) {
            return true;
        }

        if (platform.equals(AdPlatform.ADMOB_R.getPlatformName()) && hasAdmobJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.FACEBOOK_R.getPlatformName()) && hasFacebookVideoJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.IRONSOURCE_R.getPlatformName()) && hasIronSourceJars()) {
            return true;
        }

        if (platform.equals(AdPlatform.AMAZON.getPlatformName()) && hasAmazonJars()) {
            return true;
        }

        return false;
    }

    /**
     * All four classes are probed even after one is missing, so each absent class gets its own log
     * line before the combined result. Only when all four load is the result true.
     */
    public static boolean hasAdmobJars() {
        boolean adView = Helper.hasClass("com.google.android.gms.ads.AdView");

        if (!adView) {
            LogHelper.logDebug("class com.google.android.gms.ads.AdView not found");
        }

        boolean interstitialAd = Helper.hasClass("com.google.android.gms.ads.InterstitialAd");
        if (!interstitialAd) {
            LogHelper.logDebug("class com.google.android.gms.ads.InterstitialAd not found");
        }

        boolean rewardedVideoAd = Helper.hasClass("com.google.android.gms.ads.reward.RewardedVideoAd");
        if (!rewardedVideoAd) {
            LogHelper.logDebug("class com.google.android.gms.ads.reward.RewardedVideoAd not found");
        }

        boolean request = Helper.hasClass("com.google.android.gms.ads.AdRequest");
        if (!request) {
            LogHelper.logDebug("class com.google.android.gms.ads.AdRequest not found");
        }

        boolean success = adView && interstitialAd && rewardedVideoAd && request;

        if (!success) {
            LogHelper.logDebug("Admob ads jars has not improved, check please");
        }

        return success;
    }

    /**
     * Needs the newer rewarded class and the whole base AdMob set. Because && stops early, the
     * base check runs (and logs) only when the rewarded class is present.
     */
    public static boolean hasAdmobNewJars() {
        boolean rewardedAd = Helper.hasClass("com.google.android.gms.ads.rewarded.RewardedAd");

        if (!rewardedAd) {
            LogHelper.logDebug("Admob_new ads jars has not improved, check please");
        }

        return rewardedAd && hasAdmobJars();
    }

    /**
     * Same shape as the AdMob check: every class is probed and logged, and then the four results
     * are combined.
     */
    public static boolean hasFacebookJars() {
        boolean adView = Helper.hasClass("com.facebook.ads.AdView");

        if (!adView) {
            LogHelper.logDebug("class com.facebook.ads.AdView not found");
        }

        boolean interstitialAd = Helper.hasClass("com.facebook.ads.InterstitialAd");
        if (!interstitialAd) {
            LogHelper.logDebug("class com.facebook.ads.InterstitialAd not found");
        }

        boolean ad = Helper.hasClass("com.facebook.ads.Ad");
        if (!ad) {
            LogHelper.logDebug("class com.facebook.ads.Ad not found");
        }

        boolean adListener = Helper.hasClass("com.facebook.ads.AdListener");
        if (!adListener) {
            LogHelper.logDebug("class com.facebook.ads.AdListener not found");
        }

        boolean success = adView && interstitialAd && ad && adListener;

        if (!success) {
            LogHelper.logDebug("Facebook ads jars has not improved, check please");
        }
        return success;
    }

    /**
     * The rewarded video class must load before the base Facebook set is checked, so a missing
     * rewarded class skips the base probes and their log lines.
     */
    public static boolean hasFacebookVideoJars() {
        boolean rewardedVideoAd = Helper.hasClass("com.facebook.ads.RewardedVideoAd");
        if (!rewardedVideoAd) {
            LogHelper.logDebug("class com.facebook.ads.RewardedVideoAd not found");
        }

        if (!rewardedVideoAd) {
            LogHelper.logDebug("Facebook video ads jars has not improved, check please");
        }
        return rewardedVideoAd && hasFacebookJars();
    }

    /**
     * A missing Gson makes this check fail, so both hasDexJar and isPlatformAvailable then treat
     * Vungle as absent even when its own class loads.
     */
    public static boolean hasVungleJars() {
        boolean vungle = Helper.hasClass("com.vungle.warren.Vungle");

        if (!vungle) {
            LogHelper.logDebug("Vungle ads jars has not improved, check please");
        }

        return vungle && hasGsonJars();
    }

    /**
     * A single class stands for the whole SDK here, as in the other one-class checks that follow.
     */
    public static boolean hasAdColonyJars() {
        boolean adColony = Helper.hasClass("com.adcolony.sdk.AdColonyInterstitial");
        if (!adColony) {
            LogHelper.logDebug("Adcolony ads jars has be not improved, check please");
        }

        return adColony;
    }

    public static boolean hasUnityJars() {
        boolean unity = Helper.hasClass("com.unity3d.ads.UnityAds");

        if (!unity) {
            LogHelper.logDebug("Unity ads jars has be not improved, check please");
        }
        return unity;
    }

    /**
     * Banner support needs the banner class and the core Unity class, with the core probe run only
     * when the banner class loads.
     */
    public static boolean hasUnityBannerJars() {
        boolean unityBanner = Helper.hasClass("com.unity3d.services.banners.UnityBanners");

        if (!unityBanner) {
            LogHelper.logDebug("Unity banner jars has be not improved, check please");
        }
        return unityBanner && hasUnityJars();
    }

    public static boolean hasAppLovinJars() {
        boolean appLovin = Helper.hasClass("com.applovin.sdk.AppLovinSdk");

        if (!appLovin) {
            LogHelper.logDebug("Applovin ads jars has not improved, check please");
        }

        return appLovin;
    }

    /**
     * Both the reward and the interstitial class must load, and the second probe runs only if the
     * first succeeds.
     */
    public static boolean hasPlayableJars() {
        boolean success = Helper.hasClass("com.beldedor.playablead.app.BeldedorPlayableRewardAd")
                && Helper.hasClass("com.beldedor.playablead.app.BeldedorPlayableInterstitialAd");

        if (!success) {
            LogHelper.logDebug("Playable ads jars has be not improved, check please");
        }

        return success;
    }

    /**
     * Same two-class rule as hasPlayableJars but for the recommended variants, so either pair can
     * be present without the other.
     */
    public static boolean hasPlayableInnerJars() {
        boolean success = Helper.hasClass("com.beldedor.playablead.app.BeldedorPlayableRecommendedRewardAd")
                && Helper.hasClass("com.beldedor.playablead.app.BeldedorPlayableRecommendedInterstitialAd");

        if (!success) {
            LogHelper.logDebug("Playable inner ads jars has be not improved, check please");
        }

        return success;
    }

    public static boolean hasChartboostJars() {
        boolean chartboost = Helper.hasClass("com.chartboost.sdk.Chartboost");

        if (!chartboost) {
            LogHelper.logDebug("Chartboost ads jars has be not improved, check please");
        }

        return chartboost;
    }

    public static boolean hasIronSourceJars() {
        boolean ironSource = Helper.hasClass("com.ironsource.mediationsdk.IronSource");

        if (!ironSource) {
            LogHelper.logDebug("Ironsource ads jars has be not improved, check please");
        }
        return ironSource;
    }

    /**
     * Availability rests on one interstitial class in the same package tree whose BuildConfig
     * getSdkVersion reads.
     */
    public static boolean hasVkJars() {
        boolean vk = Helper.hasClass("com.my.target.ads.InterstitialAd");

        if (!vk) {
            LogHelper.logDebug("VK ads jars has be not improved, check please");
        }
        return vk;
    }

    public static boolean hasMaioJars() {
        boolean maio = Helper.hasClass("jp.maio.sdk.android.MaioAds");

        if (!maio) {
            LogHelper.logDebug("Maio ads jars has be not improved, check please");
        }
        return maio;
    }

    public static boolean hasNendJars() {
        boolean nend = Helper.hasClass("net.nend.android.NendAdRewardedVideo");

        if (!nend) {
            LogHelper.logDebug("Nend ads jars has be not improved, check please");
        }
        return nend;
    }

    /**
     * Also used by the Vungle check and by the gson bundle test in hasDexJar.
     */
    public static boolean hasGsonJars() {
        boolean gson = Helper.hasClass("com.google.gson.Gson");

        if (!gson) {
            LogHelper.logDebug("GSON jars has be not improved, check please");
        }
        return gson;
    }

    public static boolean hasExoPlayerJars() {
        boolean exoplayer = Helper.hasClass("com.google.android.exoplayer2.ExoPlayer");

        if (!exoplayer) {
            LogHelper.logDebug("Exoplayer jars has be not improved, check please");
        }
        return exoplayer;
    }

    public static boolean hasAmazonJars() {
        boolean amazon = Helper.hasClass("com.amazon.device.ads.AdRegistration");
        if (!amazon) {
            LogHelper.logDebug("Amazon jars has be not improved, check please");
        }

        return amazon;
    }

    // The ad factories ask by these names; each is its network's has...Jars check.
    public static boolean isAdmobAvailable() { return hasAdmobJars(); }
    public static boolean isFacebookAvailable() { return hasFacebookJars(); }
    /**
     * Goes through hasFacebookVideoJars, so it also requires the base Facebook classes.
     */
    public static boolean isFacebookRewardAvailable() { return hasFacebookVideoJars(); }
    public static boolean isNendAvailable() { return hasNendJars(); }
    public static boolean isApplovinAvailable() { return hasAppLovinJars(); }
    public static boolean isIronSourceAvailable() { return hasIronSourceJars(); }
    public static boolean isChartboostAvailable() { return hasChartboostJars(); }
    public static boolean isPlayableAdsAvailable() { return hasPlayableJars(); }
    public static boolean isPlayableAdsInnerAvailable() { return hasPlayableInnerJars(); }
    public static boolean isAmazonAvailable() { return hasAmazonJars(); }
    public static boolean isVkAvailable() { return hasVkJars(); }
    public static boolean isVungleAvailable() { return hasVungleJars(); }
    public static boolean isUnityAvailable() { return hasUnityJars(); }
    public static boolean isAdColonyAvailable() { return hasAdColonyJars(); }
    public static boolean isMaioAvailable() { return hasMaioJars(); }
}
