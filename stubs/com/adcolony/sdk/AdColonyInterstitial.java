/* Stand-in for the AdColony SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.adcolony.sdk;

import standin.StandIn;

public class AdColonyInterstitial {
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean shown;
    /**
     * Expiry is a fixed hour after creation in this stub, and onExpiring is never called, unlike
     * the real SDK.
     */
    private final long expiresAt = System.currentTimeMillis() + 60 * 60 * 1000L;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown || System.currentTimeMillis() >= expiresAt;
    }

    public boolean show() {
        if (isExpired()) return false;
        shown = true;
        StandIn.show("adcolony", zoneId, true, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener != null) listener.onOpened(AdColonyInterstitial.this);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onClicked(AdColonyInterstitial.this);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
