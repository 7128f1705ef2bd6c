/*
 * Receives each connection change: whether a network is up and whether it is Wi-Fi.
 */
package com.beldedor.playablead.http.network;

public interface NetworkListener {
    void onNetworkChanged(boolean connected, boolean isWifi);
}
