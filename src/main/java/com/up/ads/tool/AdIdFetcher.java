/*
 * Obtains the device advertising identifier in two ways. The first is the Play services
 * AdvertisingIdClient library call, which swallows every failure and yields an empty string. The
 * second binds directly to the identifier service and speaks its Binder protocol by hand: it
 * blocks on AdIdServiceConnection until the connected callback hands over the IBinder, wraps that
 * binder in AdIdRemoteService to issue two transactions, then unbinds in a finally block. The
 * direct path must run off the main thread because it blocks waiting for a ServiceConnection
 * callback, and Android delivers those callbacks on the main thread.
 */
package com.up.ads.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdIdFetcher {

    /**
     * Returns the id, or an empty string when the info is null or the library throws, including
     * when the library class is absent at runtime.
     */
    public static String getAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                return adInfo.getId();
            }
        } catch (Throwable ignore) {
        }
        return "";
    }

    public static AdIdInfo queryAdInfo(Context context) throws IOException {
        // Required because takeBinder blocks until onServiceConnected runs, and on the main thread
        // that callback could never be delivered, so the call would hang.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Throwable e) {
            // Ignore
        }

        AdIdServiceConnection connection = new AdIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        try {
            // Only a successful bind reaches the blocking take; a failed bind or any exception
            // from either transaction falls through to the IOException below.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                AdIdRemoteService service = new AdIdRemoteService(connection.takeBinder());
                // The limit-tracking query always sends true as its argument; the int in the
                // reply, not this argument, decides the returned flag.
                return new AdIdInfo(service.fetchId(), service.fetchLimitAdTracking(true));
            }
        } catch (Throwable exception) {
        } finally {
            // The return expression is evaluated before this runs, so the connection is released
            // only after both transactions finish.
            context.unbindService(connection);
        }

        throw new IOException("Google Play connection failed");
    }

    private static final class AdIdRemoteService implements IInterface {
        private IBinder remote;

        public AdIdRemoteService(IBinder pRemote) {
            remote = pRemote;
        }

        public String fetchId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;

            try {
                // Each call writes the descriptor token first and reads the exception header
                // before the payload, so a remote failure surfaces as a RemoteException here
                // rather than as a misread value.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        public boolean fetchLimitAdTracking(boolean limitAdTracking) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitTracking;

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(limitAdTracking ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero int counts as true.
                limitTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitTracking;
        }

        public IBinder asBinder() {
            return remote;
        }
    }

    private static final class AdIdServiceConnection implements ServiceConnection {
        boolean bound = false;
        /**
         * Capacity one: the connected callback deposits the binder, and takeBinder blocks until it
         * arrives.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Single use: a second call throws IllegalStateException, so each connection yields its
         * binder at most once.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (this.bound) {
                throw new IllegalStateException();
            }
            this.bound = true;
            return this.binderQueue.take();
        }
    }

    public static final class AdIdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdIdInfo(String pId, boolean pLimitAdTrackingEnabled) {
            this.id = pId;
            this.limitAdTracking = pLimitAdTrackingEnabled;
        }

        public String getId() {
            return this.id;
        }

    }
}
