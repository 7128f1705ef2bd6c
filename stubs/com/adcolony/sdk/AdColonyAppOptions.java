/* Stand-in for the AdColony SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String consent;
    private boolean gdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        this.consent = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        this.gdprRequired = required;
        return this;
    }
}
