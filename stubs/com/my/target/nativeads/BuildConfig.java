/* Stand-in for the myTarget (VK) SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.my.target.nativeads;

public final class BuildConfig {
    public static final String e = "standin-1.0";
}
