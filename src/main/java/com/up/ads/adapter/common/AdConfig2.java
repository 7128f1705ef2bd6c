/*
 * Holds one ad-network entry of the configuration and derives its identity. getUniqueKey builds a
 * key from the ad type and platform, choosing per platform which id identifies the entry: slotId,
 * placement, zoneId, nendId, chartboostLocation, playableSlot or admobNewId. equals, hashCode,
 * getKey, getId and getPlacementId all return or compare that key, so two configs with the same
 * key count as equal whatever their other fields hold. fillAliases copies the raw fields into the
 * other names the adapters read, so it has to run after the raw fields are set and before an
 * adapter reads the aliases.
 */
package com.up.ads.adapter.common;

import android.text.TextUtils;

public class AdConfig2 {
    public String description;
    public AdType type;
    public String extraInfo;
    public String zoneId;
    public String region;
    public int weight;
    public boolean enabled;
    public String appKey;
    public String slotId;
    public String admobNewId;
    public String clickUrl;
    public String placement;
    public String contentKey;
    public String contentUrl;
    // chartboost location
    public String chartboostLocation;
    // nend
    public int nendId;
    public String adName;
    public String rewardName;
    public String mediationKey;
    public String bundleId;

    public String sourceTag;

    public boolean permanent;
    public long expireTime;
    public long loadTime;
    public int threshold;

    //playable
    public String playableSlot;
    public String hostName;

    public String title;
    public String subtitle;
    public String sessionId;
    public String creativeId;


    /**
     * platform must be non-null for banner, rectangle, interstitial and reward video types,
     * because equals is called on it; exit and unknown types return platform itself. Most keys are
     * the platform name joined by an underscore to one id.
     */
    public String getUniqueKey() {

        // Both branches build the same key, so every banner or rectangle entry is keyed by
        // platform and slotId; for example, platform P with slotId 42 gives P_42.
        if(type == AdType.BANNER || type == AdType.RECTANGLE) {
            if (platform.equals(AdPlatform.ADMOB.getPlatformName())
            || platform.equals(AdPlatform.FACEBOOK.getPlatformName())
            || platform.equals(AdPlatform.VK.getPlatformName())) {
                String key = this.platform + "_" + slotId;
                return key;
            } else {
                String key = this.platform + "_" + slotId;
                return key;
            }
        } else if (type == AdType.INTERSTITIAL) {
            if (platform.equals(AdPlatform.ADMOB.getPlatformName())
              || platform.equals(AdPlatform.FACEBOOK.getPlatformName())
              || platform.equals(AdPlatform.INNER.getPlatformName())
              || platform.equals(AdPlatform.VK.getPlatformName())) {
                String key = this.platform + "_" + slotId;
                return key;
            } else if (platform.equals(AdPlatform.UNITY.getPlatformName())
                    || platform.equals(AdPlatform.VUNGLE.getPlatformName())) {
                String key = this.platform + "_" + placement;
                return key;
            } else if (platform.equals(AdPlatform.AMAZON.getPlatformName())) {
                // Amazon interstitials are keyed by the platform alone, so any two Amazon
                // interstitial entries compare equal.
                String key = this.platform;
                return key;
            } else if (platform.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                String key = this.platform + "_" + chartboostLocation;
                return key;
            } else if (platform.equals(AdPlatform.MAIO.getPlatformName())
                    || platform.equals(AdPlatform.APPLOVIN.getPlatformName())
                    || platform.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                String key = this.platform + "_" + zoneId;
                return key;
            }  else if (platform.equals(AdPlatform.NEND.getPlatformName())) {
                // nendId is an int, so an unset id gives the platform name followed by _0.
                String key = this.platform + "_" + nendId;
                return key;
            } else if (platform.equals(AdPlatform.PLAYABLEADS.getPlatformName())
                    || platform.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                String key = this.platform + "_" + playableSlot;
                return key;
            } else if (platform.equals(AdPlatform.ADMOB_R.getPlatformName())) {
                // This key is fixed, so every AdMob-reward interstitial entry shares it whatever
                // its ids are.
                String key = "admob_reward_video";
                return key;
            } else if (platform.equals(AdPlatform.FACEBOOK_R.getPlatformName())) {
                String key = "facebook_rd_" + slotId;
                return key;
            } else if (platform.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                // An empty placement is written back as "0" before use, so calling getUniqueKey
                // changes the placement field; the key then ends in _i_0.
                if(TextUtils.isEmpty(placement)) {
                    placement = "0";
                }
                String key = AdPlatform.IRONSOURCE.getPlatformName() + "_i_" + placement;
                return key;
            } else if (platform.equals(AdPlatform.IRONSOURCE_R.getPlatformName())) {
                if(TextUtils.isEmpty(placement)) {
                    placement = "0";
                }
                // The key uses the IRONSOURCE platform name with _r_, not this entry's own
                // platform name.
                String key = AdPlatform.IRONSOURCE.getPlatformName() + "_r_" + placement;
                return key;
            } else {
                return platform;
            }
        } else if (type == AdType.EXIT) {
            String key = this.platform;
            return key;
        } else if (type == AdType.REWARDVIDEO) {
            if(platform.equals(AdPlatform.PLAYABLEADS.getPlatformName()) ||
                    platform.equals(AdPlatform.PLAYABLEADS_INNER.getPlatformName())) {
                String key = this.platform;
                return key;
            } else if (platform.equals(AdPlatform.CHARTBOOST.getPlatformName())) {
                String key = this.platform + "_" + chartboostLocation;
                return key;
            }  else if (platform.equals(AdPlatform.VUNGLE.getPlatformName()) ||
                        platform.equals(AdPlatform.UNITY.getPlatformName())) {
                String key = this.platform + "_" + placement;
                return key;
            } else if (platform.equals(AdPlatform.IRONSOURCE.getPlatformName())) {
                // As for interstitials, an empty placement is set to "0" on the object, which
                // gives the platform name followed by _r_0.
                if(TextUtils.isEmpty(placement)) {
                    placement = "0";
                }
                String key = this.platform + "_r_" + placement;
                return key;

            } else if (platform.equals(AdPlatform.VK.getPlatformName())) {
                String key = this.platform + "_" + slotId;
                return key;
            } else if (platform.equals(AdPlatform.NEND.getPlatformName())) {
                String key = this.platform + "_" + nendId;
                return key;
            } else if (platform.equals(AdPlatform.MAIO.getPlatformName())
                    || platform.equals(AdPlatform.APPLOVIN.getPlatformName())
                    || platform.equals(AdPlatform.ADCOLONY.getPlatformName())) {
                String key = this.platform + "_" + zoneId;
                return key;
            } else if (platform.equals(AdPlatform.ADMOB.getPlatformName())) {
                // Every AdMob reward video entry shares this key, so a set of these configs keeps
                // at most one of them.
                String key = "admob_reward_video";
                return key;
            } else if (platform.equals(AdPlatform.ADMOB_NEW.getPlatformName())) {
                // ADMOB_NEW entries are keyed by admobNewId instead of slotId.
                String key = "admob_new_" + admobNewId;
                return key;
            }else if (platform.equals(AdPlatform.FACEBOOK.getPlatformName())) {
                String key = "facebook_rd_" + slotId;
                return key;
            } else {
                return platform;
            }
        } else {
            return platform;
        }
    }

    /**
     * Only the type is set here; every other field starts null, zero or false until the config is
     * filled in.
     */
    public AdConfig2(AdType type) {
        this.type = type;
    }

    public String adUnitId;
    public String platform;

    // Names the adapters read; the online config may give them, else fillAliases() copies the
    // value they stand for.
    /** The network entry's own text for tracking (≈ description). */
    public String affInfo;
    public String affJson;
    public String auctionKey;
    /** ≈ platform. */
    public String affName;
    public String adPrefix;
    public String positionKey;
    /** The network's placement id (slotId; for maio zoneId). The interstitial wrapper writes its placement here. */
    public String placementId;
    public String innerPlacementId;
    public String cpApId;
    public String sdkKey;
    public String apiKey;
    public String mediaId;
    public String appId;
    public String appSignature;
    public String location;
    public String instanceId;
    public String rewardPlacement;
    public String gameId;
    public String affKey;
    public String zoneIds;
    public int spotId;
    public boolean useBidding;
    public boolean biddingEnabled;

    /** Fills the adapters' names from the fields they stand for, where the config left them empty. */
    public void fillAliases() {
        // Only null fields are replaced, and spotId only when it is 0, so values given by the
        // online config win. A second call made after the raw fields change does not update
        // aliases that were already filled.
        if (affInfo == null) affInfo = description;
        if (affJson == null) affJson = description;
        if (auctionKey == null) auctionKey = description;
        if (affName == null) affName = platform;
        if (adPrefix == null) adPrefix = platform;
        if (positionKey == null) positionKey = platform;
        if (placementId == null) {
            // When platform equals the MAIO name the id comes from zoneId, for every other
            // platform from slotId; for example, a maio entry with zoneId z1 gets placementId z1.
            placementId = AdPlatform.MAIO.getPlatformName().equals(platform) ? zoneId : slotId;
        }
        if (innerPlacementId == null) innerPlacementId = slotId;
        if (cpApId == null) cpApId = playableSlot;
        if (sdkKey == null) sdkKey = appKey;
        if (apiKey == null) apiKey = appKey;
        if (mediaId == null) mediaId = appKey;
        if (appId == null) appId = appKey;
        if (location == null) location = chartboostLocation;
        if (instanceId == null) instanceId = placement;
        if (rewardPlacement == null) rewardPlacement = placement;
        if (gameId == null) gameId = slotId;
        if (affKey == null) affKey = slotId;
        if (zoneIds == null) zoneIds = zoneId;
        // Zero counts as unset here because spotId is a primitive int.
        if (spotId == 0) spotId = nendId;
    }

    /** The config's key (getUniqueKey) under the names the adapters use. */
    public String getKey() {
        return getUniqueKey();
    }

    public String getId() {
        return getUniqueKey();
    }

    public String getPlacementId() {
        return getUniqueKey();
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so equal configs share a hash; a null key,
        // which is possible for exit or unknown types without a platform, hashes to 0.
        String key = getUniqueKey();
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof AdConfig2)) {
            return false;
        }

        AdConfig2 key = (AdConfig2) o;
        // Only the keys are compared; type, weight, enabled and every other field are ignored.
        if(this.getUniqueKey().equals(key.getUniqueKey())) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Returns the description, which may be null.
        return this.description;
    }
}
