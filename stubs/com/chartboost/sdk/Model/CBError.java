/* Stand-in for the Chartboost SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError { NO_AD_FOUND, NETWORK_FAILURE, INTERNAL }
}
