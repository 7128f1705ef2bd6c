/*
 * Loads and shows an exit dialog listing a few ads drawn from the settings ad list. loadAds()
 * draws up to adCount distinct ads at random by weight and keeps those whose cached icon decodes
 * into a bitmap. It then sets the loaded flag and tells the listener whether it succeeded. Each
 * object registers itself in a static map under a random UUID, so that UPInnerListExitAdActivity
 * can find it by the name passed in the intent. show() hands the activity a fresh copy holding the
 * current list, bitmaps and listener, then reloads this object for the next show.
 */
package com.up.ads.adapter.exit.inner.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.up.ads.adapter.common.AdInfo;
import com.up.ads.adapter.exit.inner.ExitAdListener;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.util.StorageDirs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class InnerListExitAd {
    /**
     * Held weakly; once the context is gone, show() throws on the null context and only logs the
     * error.
     */
    private WeakReference<Context> contextRef;
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    private int adCount;
    private String id, placement;
    /**
     * adPool holds the ads not yet drawn during a load; displayAds holds the drawn ads in draw
     * order.
     */
    private ArrayList<AdInfo> adPool = new ArrayList<>();
    private ArrayList<AdInfo> displayAds = new ArrayList<>();
    private boolean loaded, showMore;
    private ExitAdListener listener;
    /**
     * Entries are added in each constructor and never removed; the weak reference lets an object
     * be collected while its entry remains.
     */
    private static HashMap<String, WeakReference<InnerListExitAd>> instances = new HashMap<>();
    private String affJson;
    // What the dialog of the last show reads; loadAds() after a show refills this object's lists.
    private InnerListExitAd shown;

    /**
     * Returns null both when no entry has that name (the null entry throws, and the error is
     * caught and reported) and when the object has been collected.
     */
    public static InnerListExitAd getInstance(String name) {
        try {
            InnerListExitAd exitAd = instances.get(name).get();
            return exitAd;
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerListExitAd newInstance: " + e.getMessage());
            return null;
        }
    }

    public InnerListExitAd(Context context) {
        contextRef = new WeakReference<>(context);

        id = UUID.randomUUID().toString();
        if (instances == null) {
            instances = new HashMap<>();
        }
        instances.put(id, new WeakReference<InnerListExitAd>(this));
    }

    // Picks an ad from the pool at random, weighted by each ad's weight
    private AdInfo pickRandomAd() {
        if (adPool == null || adPool.isEmpty()) {
            return null;
        }

        try {
            int totalWeight = 0;
            for (AdInfo ad : adPool) {
                totalWeight += ad.weight;
            }

            int random = 0;
            // nextInt throws for a bound of zero, so with a zero total random stays 0.
            if (totalWeight > 0) {
                random = new Random().nextInt(totalWeight);
            }

            // Walks the running weight sum: with weights 3 and 1, random 0 to 2 picks the first ad
            // and 3 picks the second, so the first comes up three times in four.
            int offset = 0;
            for (AdInfo ad : adPool) {
                offset += ad.weight;
                if (random < offset) {
                    return ad;
                }
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerListExitAd getRandomAdInfo: " + e.getMessage());
        }

        // Reached when no running sum exceeds random, as when every weight is zero, or after an
        // error; the first ad is then used.
        return adPool.get(0);
    }

    public void loadAds() {
        // loaded is cleared first, so an empty settings list or an error leaves isLoaded() false,
        // and neither case calls the listener.
        loaded = false;
        ArrayList<AdInfo> adInfos = SettingsManager.getInstance().getAdList();
        if (adInfos == null || adInfos.isEmpty()) {
            return;
        }

        try {
            adPool.clear();
            adPool.addAll(adInfos);
            displayAds.clear();
            LogHelper.logInfo("退出列表广告，配置的列表数量：" + adCount);
            // With adCount 0 nothing is drawn and the load fails below; if the pool runs out
            // first, the remaining draws return null and add nothing.
            for (int i = 0; i < adCount; i++) {
                AdInfo ad = pickRandomAd();
                LogHelper.logInfo("退出列表广告，随机到的广告信息：" + ad + "，加入list");
                if (ad != null) {
                    adPool.remove(ad);
                    displayAds.add(ad);
                }
            }

            if (displayAds != null && !displayAds.isEmpty()) {
                Iterator<AdInfo> iterator = displayAds.iterator();
                while (iterator.hasNext()) {
                    AdInfo ad = iterator.next();
                    LogHelper.logInfo("InnerListExitAd adId: " + ad.adId + " iconUrl: " + ad.iconUrl);
                    File file = StorageDirs.getResFile(ad.iconUrl);
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // decodeFile returns null for a missing or unreadable icon file, and an ad
                    // without an icon is dropped from the list.
                    if (bitmap == null) {
                        iterator.remove();
                    } else {
                        bitmaps.put(ad.adId, bitmap);
                    }
                }
            }

            if (displayAds == null || displayAds.isEmpty()) {
                if (listener != null) {
                    // The failure callback fires when no drawn ad has a usable icon.
                    listener.onLoadFailed(0);
                }
                return;
            }

            loaded = true;
            if (listener != null) {
                listener.onLoaded();
            }
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerListExitAd load: " + e.getMessage());
        }
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setListener(ExitAdListener listener) {
        this.listener = listener;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void show(String requestId) {
        try {
            Intent intent = new Intent(contextRef.get(), UPInnerListExitAdActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shown = new InnerListExitAd(contextRef.get());
            shown.displayAds.addAll(displayAds);
            shown.bitmaps.putAll(bitmaps);
            shown.listener = listener;
            // The activity finds the copy through getInstance with this id; the shown field keeps
            // the copy reachable until the next show.
            intent.putExtra("name", shown.id);
            intent.putExtra("showMore", showMore);
            intent.putExtra("affJson", affJson);
            intent.putExtra("placement", placement);
            intent.putExtra("requestId", requestId);
            contextRef.get().startActivity(intent);
        } catch (Throwable e) {
            LogHelper.error(e.getMessage());
            TrackingHelper.build().error("InnerListExitAd show: " + e.getMessage());
        }

        // Ads are loaded after the dialog is launched. The activity reads the copy made above, not
        // the displayAds and bitmaps objects this call fills.
        loadAds();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ExitAdListener getListener() {
        return listener;
    }

    public void setAffJson(String affJson) {
        this.affJson = affJson;
    }

    public ArrayList<AdInfo> getDisplayAds() {
        return displayAds;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public Map<String, Bitmap> getBitmaps() {
        return bitmaps;
    }
}
