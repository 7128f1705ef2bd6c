/* Stand-in for the Vungle SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, Throwable throwable);
}
