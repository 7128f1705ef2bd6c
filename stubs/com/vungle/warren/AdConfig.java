/* Stand-in for the Vungle SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.vungle.warren;

public class AdConfig {
}
