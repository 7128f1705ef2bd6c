/*
 * Stand-in for the Play install-referrer client library (com.android.installreferrer.api):
 * the connection listener.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
