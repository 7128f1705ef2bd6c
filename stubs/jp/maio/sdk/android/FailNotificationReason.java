/* Stand-in for the maio SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package jp.maio.sdk.android;

public enum FailNotificationReason { RESPONSE, NETWORK_NOT_READY, NETWORK, UNKNOWN, AD_STOCK_OUT, VIDEO }
