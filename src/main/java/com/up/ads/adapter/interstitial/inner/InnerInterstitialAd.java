/*
 * Holds one cross-promotion interstitial: it picks an ad from the SettingsManager list by weight,
 * checks that the ad's three images are already cached on disk, and reports the result to an
 * InnerAdListener. Each instance registers itself in a static map under a random UUID key when
 * constructed. show() passes that key to UPInnerInterstitialAdActivity, which calls findAd to read
 * the chosen ad, the image paths and the listener. The expected order is construct, setListener
 * and the other setters, load, then show once isReady is true, and finally release to drop the map
 * entry.
 */
package com.up.ads.adapter.interstitial.inner;

import android.content.Context;
import android.content.Intent;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.util.StorageDirs;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

public class InnerInterstitialAd {

    /**
     * Registry from key to instance. An entry keeps its instance, and that instance's listener,
     * reachable until release() removes it.
     */
    private static HashMap<String, InnerInterstitialAd> adCache = new HashMap<String, InnerInterstitialAd>();

    private String imagePath,landscapeImagePath,portraitImagePath;
    private InnerAdListener listener;
    private WeakReference<Context> contextRef;
    private String adKey, affJson;
    private String placementId;
    private AdInfo currentAd;
    /**
     * True only between a successful load and the next show or load.
     */
    private boolean ready;

    // 自动关闭
    private long autoCloseSeconds;

    /**
     * Returns null for an unknown key, and the activity treats null as a failure and closes.
     */
    public static InnerInterstitialAd findAd(String key) {
        try {
            return adCache.get(key);
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerInterstitialAd newInstance: " + e.getMessage());
            return null;
        }
    }

    public InnerInterstitialAd(Context context) {
        this.contextRef = new WeakReference<>(context);
        // A fresh UUID gives every instance its own entry, so several ads can be alive at once
        // without overwriting each other.
        this.adKey = UUID.randomUUID().toString();
        if (adCache == null) {
            adCache = new HashMap<>();
        }
        adCache.put(adKey, this);
    }

    /**
     * Weighted pick. With weights 1 and 3 the total is 4 and the draw is 0..3. A draw of 0 falls
     * under the running sum 1 and picks the first item. Draws 1 to 3 fall under the running sum 4
     * and pick the second, which is chosen three times as often. A null list returns null, and so
     * does an empty one.
     */
    private AdInfo pickRandomAd() {
        AdInfo info=null;
        ArrayList<AdInfo> infoArray = SettingsManager.getInstance().getAdList();

        if(infoArray!=null) {
            try {
                if (infoArray.isEmpty()) {
                    return null;
                }
                int totalWeight = 0;
                for (AdInfo item : infoArray) {
                    totalWeight += item.weight;
                }
                // Random.nextInt needs a positive bound. When every weight is 0, the draw is fixed
                // at 0, no item satisfies 0 < 0, and the fallback below picks the first entry.
                int number = totalWeight > 0 ? new Random().nextInt(totalWeight) : 0;
                int index = 0;
                for (AdInfo item : infoArray) {
                    index += item.weight;
                    if (number < index) {
                        info = item;
                        break;
                    }
                }
            } catch (Throwable e) {
                LogHelper.error(e.getMessage());
                TrackingHelper.build().error("InnerInterstitialAd getRandomAdInfo: " + e.getMessage());
            }

            // Also covers a draw that matched nothing or an exception in the loop: the first ad is
            // used.
            if(info==null){
                info = infoArray.get(0);

            }
        }
        return  info;
    }

    /**
     * Clears ready first, so a failed or throwing load never leaves a stale true.
     */
    public void load() {
        ready = false;
        try {
            currentAd = pickRandomAd();
            LogHelper.logInfo("互推插屏广告，随机到的广告信息：" + currentAd);
            if (currentAd == null) {
                if (listener != null) {
                    listener.onLoadFailed(0);
                }
                return;
            }
            File playImageFile = StorageDirs.getCacheFile(currentAd.playImageUrl);
            if (playImageFile != null && playImageFile.exists()) {
                imagePath = playImageFile.getAbsolutePath();
            }

            File largeFile = StorageDirs.getCacheFile(currentAd.landscapeImageUrl);
            if (largeFile != null && largeFile.exists()) {
                landscapeImagePath = largeFile.getAbsolutePath();
            }

            File smallFile = StorageDirs.getCacheFile(currentAd.portraitImageUrl);
            if (smallFile != null && smallFile.exists()) {
                portraitImagePath = smallFile.getAbsolutePath();
            }
            // Success needs all three cached files; one missing image reports onLoadFailed(0),
            // even though the paths of the images that were found have already been stored.
            if (playImageFile == null || !playImageFile.exists()
                    || largeFile == null || !largeFile.exists()
                    || smallFile == null || !smallFile.exists()) {
                if (listener != null) {
                    listener.onLoadFailed(0);
                }
            } else {
                if (listener != null) {
                    // ready is set only inside the listener check, so a load without a listener
                    // never becomes ready.
                    ready = true;
                    listener.onLoadSuccess();
                }
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerInterstitialAd load: " + e.getMessage());
        }
    }

    public void setListener(InnerAdListener listener) {
        this.listener = listener;
    }

    public void show(String requestId) {
        try {
            // The weak reference must still hold the context. If it has been collected, the call
            // fails and the catch logs the error.
            Intent intent = new Intent(contextRef.get(), UPInnerInterstitialAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // "name" is the registry key the activity passes to findAd, and the other extras are
            // copied into its fields.
            intent.putExtra("name", adKey);
            intent.putExtra("autoClose", autoCloseSeconds);
            intent.putExtra("placement", placementId);
            intent.putExtra("affJson", affJson);
            intent.putExtra("requestId", requestId);
            contextRef.get().startActivity(intent);
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerInterstitialAd show: " + e.getMessage());
        }
        // Cleared whether or not the activity started, so each show needs a new load first.
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Removes only the registry entry; the activity can no longer find this instance after this
     * call.
     */
    public void release() {
        if(adCache != null) {
            adCache.remove(adKey);
        }
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public InnerAdListener getListener() {
        return listener;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public AdInfo getCurrentAd() {
        return currentAd;
    }
    public String getImagePath() {
        return imagePath;
    }
    public String getLandscapeImagePath() {
        return landscapeImagePath;
    }


    public String getPortraitImagePath() {
        return portraitImagePath;
    }


}
