/* Stand-in for the AdColony SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.adcolony.sdk;

public class AdColonyAdOptions {
    private boolean confirmation, results;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmation = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        results = enable;
        return this;
    }
}
