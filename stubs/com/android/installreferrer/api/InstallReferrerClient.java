/*
 * Stand-in for the Play install-referrer client library (com.android.installreferrer.api).
 * The real client binds to the Play Store's service; this one plays the store's part on the
 * device: it connects only when the Play Store app is installed in a version that has the API,
 * and answers with the referrer the store recorded for this package (recordInstall), or with the
 * store's organic answer and the package's own first-install time.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    private static final String STORE_PACKAGE = "com.android.vending";
    private static final int STORE_MIN_VERSION = 80837300;
    private static final Map<String, String[]> sStoreRecords = new HashMap<String, String[]>();

    private final Context mContext;
    private boolean mConnected;

    private InstallReferrerClient(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;

        private Builder(Context context) {
            mContext = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(mContext);
        }
    }

    /** What the store keeps for an install that came through a referral link. */
    public static synchronized void recordInstall(String packageName, String referrer, long clickSeconds) {
        sStoreRecords.put(packageName, new String[]{referrer, String.valueOf(clickSeconds)});
    }

    public boolean isReady() {
        return mConnected;
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        final int response;
        try {
            PackageInfo store = mContext.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            response = store.versionCode >= STORE_MIN_VERSION ? InstallReferrerResponse.OK
                    : InstallReferrerResponse.FEATURE_NOT_SUPPORTED;
        } catch (PackageManager.NameNotFoundException e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
                }
            });
            return;
        }
        mConnected = response == InstallReferrerResponse.OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(response);
            }
        });
    }

    public void endConnection() {
        mConnected = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!mConnected) {
            throw new RemoteException("not connected to the store");
        }
        String packageName = mContext.getPackageName();
        long beginSeconds = 0;
        try {
            beginSeconds = mContext.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String[] record;
        synchronized (InstallReferrerClient.class) {
            record = sStoreRecords.get(packageName);
        }
        if (record == null) {
            return new ReferrerDetails("utm_source=google-play&utm_medium=organic", 0, beginSeconds);
        }
        return new ReferrerDetails(record[0], Long.parseLong(record[1]), beginSeconds);
    }
}
