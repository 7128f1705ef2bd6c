package com.beldedor.playablead.business;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.beldedor.playablead.business.log.Logger;
import com.beldedor.playablead.business.recommend.models.PlayableRecommendedAd;
import com.beldedor.playablead.business.request.SessionCallback;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.utils.UnZipper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The playable SDK's registry and services: the zone of each ad object, the live loaders, the
 * load-result events, the downloaded packages and their use counts, the recommended ads, and the
 * server host setting.
 */
public final class AdManager {
    /** The extra of a load-result event that names the ad object it is for. */
    public static final String EXTRA_USER_ID = "userId";
    /** Points the playable servers at another host (a system property, or manifest meta-data). */
    public static final String HOST_SETTING = "com.beldedor.playablead.HOST";

    private static final String PREFS = "beldedor_playable_ads";
    private static final String KEY_DOWNLOADED = "downloaded";
    private static final AdManager INSTANCE = new AdManager();

    private final Map<String, Boolean> env = new ConcurrentHashMap<>();
    private final Set<String> loaders = java.util.Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Integer> usage = new HashMap<>();
    private Set<String> downloaded;
    private final AtomicInteger requests = new AtomicInteger();
    private final DownQueue downQueue = new DownQueue();
    private volatile List<PlayableRecommendedAd> recommendedAds = new ArrayList<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Whether the ad object (or the named facade) talks to the overseas servers. */
    public void setEnv(String key, boolean enable) {
        if (key != null) {
            env.put(key, enable);
        }
    }

    public boolean isGlobal(String userId) {
        return userId != null && Boolean.TRUE.equals(env.get(userId));
    }

    public boolean isOverseas(String key) {
        return isGlobal(key);
    }

    /** The host to use for a server base url: the host setting when one is given, else the base. */
    public String hostFor(String base) {
        String host = System.getProperty(HOST_SETTING);
        Context context = ContextHolder.getAppContext();
        if (TextUtils.isEmpty(host) && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                host = info.metaData == null ? null : info.metaData.getString(HOST_SETTING);
            } catch (Exception ignored) {
            }
        }
        return TextUtils.isEmpty(host) ? base : host;
    }

    public void addLoader(String tag) {
        loaders.add(tag);
    }

    public void removeLoader(String tag) {
        loaders.remove(tag);
    }

    /**
     * Sends a load-result event (the bundle's "eventAction" is the action) to the ad object with
     * this id, as a local broadcast.
     */
    public void sendEvent(Context context, String userId, Bundle bundle) {
        if (context == null || bundle == null || TextUtils.isEmpty(bundle.getString("eventAction"))) {
            return;
        }
        Intent intent = new Intent(bundle.getString("eventAction"));
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_USER_ID, userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public synchronized void markDownloaded(String resourceId) {
        if (!TextUtils.isEmpty(resourceId)) {
            downloaded().add(resourceId);
        }
    }

    public synchronized boolean isDownloaded(String resourceId) {
        return resourceId != null && downloaded().contains(resourceId);
    }

    /** Keeps the downloaded packages for the next start. */
    public synchronized void saveState(Context context) {
        if (context != null) {
            prefs(context).edit().putStringSet(KEY_DOWNLOADED, new HashSet<>(downloaded())).apply();
        }
    }

    private Set<String> downloaded() {
        if (downloaded == null) {
            Context context = ContextHolder.getAppContext();
            downloaded = new HashSet<>();
            if (context != null) {
                downloaded.addAll(prefs(context).getStringSet(KEY_DOWNLOADED, new HashSet<String>()));
            }
        }
        return downloaded;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts the requests in flight; called from the request threads. */
    public void onRequestStart() {
        requests.incrementAndGet();
    }

    public void onRequestEnd() {
        if (requests.decrementAndGet() < 0) {
            requests.set(0);
        }
    }

    /** Resource folders in use, counted so that none in use is taken away. */
    public synchronized void retainResource(String id) {
        if (id != null) {
            Integer count = usage.get(id);
            usage.put(id, count == null ? 1 : count + 1);
        }
    }

    public synchronized void releaseResource(String id) {
        Integer count = id == null ? null : usage.get(id);
        if (count != null) {
            if (count <= 1) {
                usage.remove(id);
            } else {
                usage.put(id, count - 1);
            }
        }
    }

    /** Gives back the uses a stopping session still holds. */
    public synchronized void mergeUsageCounts(HashMap<String, Integer> counts) {
        if (counts == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            for (int i = 0; entry.getValue() != null && i < entry.getValue(); i++) {
                releaseResource(entry.getKey());
            }
        }
    }

    /**
     * Downloads r.url to r.savepath and unpacks it into the charge resource folder r.name, then
     * tells the callback.
     */
    public void download(final ResQuest r, final String userId, final SessionCallback cb) {
        r.processCallback = new DownQueue.DownCallback() {
            @Override
            public void onReceive(long cur, long total, long speed) {
            }

            @Override
            public void onDownSuccess(ResQuest quest) {
                Context context = ContextHolder.getAppContext();
                String dest = context == null ? null : StoragePaths.getChargeResourceFile(context, quest.name);
                if (dest != null && unzip(quest.savepath, dest)) {
                    Logger.log("ad " + userId + ": resource " + quest.name + " ready", true);
                    cb.onDownloaded(quest);
                } else {
                    cb.onDownloadFailed();
                }
            }

            @Override
            public void onDownFail(Exception e, int responseCode, ResQuest quest) {
                Logger.log("ad " + userId + ": resource " + quest.name + " failed, code " + responseCode, true);
                downQueue.deleteDownResquest(quest.url);
                cb.onDownloadFailed();
            }
        };
        synchronized (downQueue) {
            downQueue.addDownResQuest(r);
            if (!downQueue.isDowning()) {
                downQueue.start();
            }
        }
    }

    /**
     * Unpacks a downloaded recommended-game package (its folder under temp is named after the
     * resource) into folder/&lt;resource name&gt;. 0 means success.
     */
    public int unzipResource(Context context, ResQuest request, String folder) {
        File archive = new File(request.savepath);
        File parent = archive.getParentFile();
        if (folder == null || parent == null) {
            return 1;
        }
        return unzip(request.savepath, folder + File.separator + parent.getName()) ? 0 : 1;
    }

    private static boolean unzip(String archive, String dest) {
        // The ads area's unzipper answers 3 for success.
        return UnZipper.unzip(archive, dest) == 3;
    }

    public void setRecommendedAds(Context context, List<PlayableRecommendedAd> ads) {
        recommendedAds = ads == null ? new ArrayList<PlayableRecommendedAd>() : new ArrayList<>(ads);
    }

    /** Calls each tracking url (impression or click) once, off the calling thread. */
    public void track(final List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(15000);
                        connection.setReadTimeout(15000);
                        Logger.print("track " + url + ": " + connection.getResponseCode());
                    } catch (Exception e) {
                        Logger.print("track " + url + " failed: " + e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }
        }, "PlayableAdTracking").start();
    }
}
