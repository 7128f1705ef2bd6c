/* Stand-in for the Amazon Mobile Ads SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.amazon.device.ads;

public interface Ad {
}
