package com.up.ads.manager.config;

/**
 * Told when the device's network comes or goes.
 */
public interface INetworkListener {
    void onNetworkChanged(boolean isAvailable, boolean isWIFI);
}
