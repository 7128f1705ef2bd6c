/* Stand-in for the Facebook Audience Network SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "standin-1.0";
}
