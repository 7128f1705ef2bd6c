/* Stand-in for the AdColony SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
