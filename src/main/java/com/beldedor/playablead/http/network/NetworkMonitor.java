/*
 * A single shared instance registers one connectivity receiver and passes every broadcast on to
 * its listeners. init must run before any change is reported, and listeners added before or after
 * init get all later broadcasts. The initialized flag keeps a second init from registering a
 * second receiver, and no listener is ever removed.
 */
package com.beldedor.playablead.http.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.up.channel.Util;

import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the connection changes, from the connectivity broadcast. */
public final class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized together with the flag so two threads cannot both register; a null context
     * leaves the monitor uninitialized, so a later call can still succeed.
     */
    public synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        // The application context is used when there is one, so the receiver is not tied to a
        // short-lived caller.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = Util.getActiveNetworkInfo(app);
                boolean connected = Util.isNetworkAvailable(info);
                // The network type is read only once connected is true.
                boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
                for (NetworkListener listener : listeners) {
                    listener.onNetworkChanged(connected, wifi);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initialized = true;
    }

    /**
     * addIfAbsent ignores a listener added twice, and the copy-on-write list lets the receiver
     * iterate while listeners are added.
     */
    public void addListener(NetworkListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }
}
