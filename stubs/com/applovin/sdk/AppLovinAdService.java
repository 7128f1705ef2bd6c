/* Stand-in for the AppLovin SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.applovin.sdk;

import standin.StandIn;

public class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    /** An ad of the size from the SDK key's default zone. */
    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        load(sdk.getSdkKey(), "", listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, zoneId, listener);
    }

    private void load(String id, final String zoneId, final AppLovinAdLoadListener listener) {
        StandIn.load("applovin", id, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                if (listener == null) return;
                if (filled) listener.adReceived(new StandInAd(zoneId));
                else listener.failedToReceiveAd(204);
            }
        });
    }

    /** A served ad. */
    public static class StandInAd implements AppLovinAd {
        private final String zoneId;

        public StandInAd(String zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        public String getZoneId() {
            return zoneId;
        }
    }
}
