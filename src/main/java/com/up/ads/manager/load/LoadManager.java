package com.up.ads.manager.load;

import android.app.Activity;
import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.common.AdAdapter2;
import com.up.ads.adapter.common.AdConfig2;
import com.up.ads.adapter.interstitial.networks.InterstitialAdapter;
import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.tool.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of network adapters, one per network config (keyed by AdConfig2.getUniqueKey()). It
 * builds the adapter, hands it its config, loads it and stamps the load time on success. The
 * adapters report their results under a key of their own; the strategy gets the config back.
 */
public class LoadManager {
    private static volatile LoadManager sInstance;

    private final Map<String, BaseAdAdapter> adapterMap = new ConcurrentHashMap<>();
    private final Map<String, AdConfig2> configMap = new ConcurrentHashMap<>();

    public static LoadManager getInstance() {
        if (sInstance == null) {
            synchronized (LoadManager.class) {
                if (sInstance == null) {
                    sInstance = new LoadManager();
                }
            }
        }
        return sInstance;
    }

    public void load(Context context, AdConfigItem item, final AdConfig2 adConfig, final LoadCallback callback) {
        if (item == null || adConfig == null || callback == null) {
            return;
        }
        final String key = adConfig.getUniqueKey();
        configMap.put(key, adConfig);
        BaseAdAdapter adapter = adapterMap.get(key);
        if (adapter == null) {
            AdAdapter2 factory = AdAdapter2.create(item.getType());
            // Several networks need the game's activity; the SDK keeps the one it was started with.
            Activity activity = UPAdsSdk.getActivity();
            Context adapterContext = activity != null ? activity : context;
            adapter = factory == null ? null : factory.createAdapter(adapterContext, adConfig.platform);
            if (adapter == null) {
                LogHelper.warn(item.getTag() + ": no adapter for " + adConfig.platform);
                callback.onError(adConfig, "adapter_factory_return_null");
                return;
            }
            // two fill-ups may load one network at once: they share the first adapter made
            BaseAdAdapter first = adapterMap.putIfAbsent(key, adapter);
            if (first != null) {
                adapter = first;
            }
        } else if (adapter.isValid()) {
            callback.onLoaded(adConfig);
            return;
        }
        adapter.setAdConfig(adConfig);
        LogHelper.logInfo(item.getTag() + ": " + key + " 开始加载");
        try {
            adapter.load(new LoadCallback() {
                @Override
                public void onLoaded(Object o) {
                    AdConfig2 config = resolve(o, adConfig);
                    BaseAdAdapter loaded = adapterMap.get(config.getUniqueKey());
                    if (loaded != null) {
                        loaded.setLoadTime(System.currentTimeMillis());
                    }
                    callback.onLoaded(config);
                }

                @Override
                public void onBidded(Object o, double bidPrice) {
                    callback.onBidded(resolve(o, adConfig), bidPrice);
                }

                @Override
                public void onError(Object o, String error) {
                    callback.onError(resolve(o, adConfig), error);
                }
            });
        } catch (Throwable t) {
            callback.onError(adConfig, "adapter load throws: " + t);
        }
    }

    /**
     * The config a reported key stands for: the config itself, one known under that unique key,
     * or else the config of the adapter that reported it.
     */
    private AdConfig2 resolve(Object key, AdConfig2 own) {
        if (key instanceof AdConfig2) {
            return (AdConfig2) key;
        }
        if (key instanceof String) {
            AdConfig2 known = configMap.get(key);
            if (known != null) {
                return known;
            }
        }
        return own;
    }

    public BaseAdAdapter getAdapter(String key) {
        return key == null ? null : adapterMap.get(key);
    }

    /** The live cache; entries removed from it leave the cache. */
    public Map<String, BaseAdAdapter> getAdapterMap() {
        return adapterMap;
    }

    /**
     * The server's answer to a bid: the adapter loads its bid (true) or drops it (false).
     */
    public void setReady(String key, boolean ready) {
        BaseAdAdapter adapter = getAdapter(key);
        if (adapter == null) {
            return;
        }
        if (adapter instanceof InterstitialAdapter) {
            ((InterstitialAdapter) adapter).onAuctionResult(ready);
        } else {
            adapter.setSilent(ready);
        }
    }

    public void removeAdapter(String key) {
        if (key != null) {
            adapterMap.remove(key);
        }
    }
}
