/*
 * Stand-in for the Play install-referrer client library (com.android.installreferrer.api):
 * the store's record of how the app was installed.
 */
package com.android.installreferrer.api;

public class ReferrerDetails {

    private final String mReferrer;
    private final long mClickSeconds;
    private final long mBeginSeconds;

    ReferrerDetails(String referrer, long clickSeconds, long beginSeconds) {
        mReferrer = referrer;
        mClickSeconds = clickSeconds;
        mBeginSeconds = beginSeconds;
    }

    public String getInstallReferrer() {
        return mReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return mClickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return mBeginSeconds;
    }
}
