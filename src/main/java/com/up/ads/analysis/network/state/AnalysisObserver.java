/*
 * A process-wide connectivity receiver. addListener stores listeners and registers the receiver
 * once the analysis manager has a context. Each broadcast becomes a connected flag and a Wi-Fi
 * flag, which are passed to both callbacks of every listener.
 */
package com.up.ads.analysis.network.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.device.DeviceInfo;
import com.up.ads.analysis.device.Logger;
import com.up.channel.Util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity (a receiver registered at run time, since a manifest receiver no longer gets
 * CONNECTIVITY_ACTION) and tells every listener when it changes.
 */
public class AnalysisObserver extends BroadcastReceiver {
    /**
     * Built eagerly when the class loads, so getInstance needs no lock.
     */
    private static final AnalysisObserver sInstance = new AnalysisObserver();

    /**
     * Iteration in onReceive runs over a snapshot, so adding a listener during a dispatch does not
     * disturb it; addIfAbsent keeps duplicates out.
     */
    private final CopyOnWriteArrayList<AnalysisListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mRegistered;

    public static AnalysisObserver getInstance() {
        return sInstance;
    }

    /** Adds a listener once; the receiver is registered with the first one. */
    public void addListener(AnalysisListener listener) {
        if (listener != null) {
            mListeners.addIfAbsent(listener);
        }
        // Registration is tried on every call, even with a null listener. While the manager has no
        // context nothing registers, and a later call retries.
        register(AnalysisManager.getInstance().getContext());
    }

    private synchronized void register(Context context) {
        if (mRegistered || context == null) {
            return;
        }
        try {
            // The application context lives as long as the process, so the receiver is not tied to
            // an activity.
            context.getApplicationContext().registerReceiver(this,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Set only after registerReceiver returned, so a failed attempt leaves the flag false
            // and a later addListener tries again.
            mRegistered = true;
        } catch (Throwable t) {
            Logger.log("AnalysisObserver register failed: " + t);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = Util.isNetworkAvailable(context);
        // Wi-Fi is reported only while connected.
        boolean wifi = connected && DeviceInfo.getNetworkType(context) == Util.TYPE_WIFI;
        Logger.log("network changed, connected: " + connected + ", wifi: " + wifi);
        for (AnalysisListener listener : mListeners) {
            // A throwing listener is logged and the others still run. If its onNetWorkChanged
            // throws, its onConnectivityChanged is skipped for that change.
            try {
                listener.onNetWorkChanged(connected, wifi);
                listener.onConnectivityChanged(connected, wifi);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
