/* Stand-in for Google AdMob (Mobile Ads SDK), not the real SDK: called members only; loads and shows through standin.StandIn. */
package com.google.ads.mediation.admob;

/** The mediation adapter class whose extras bundle an AdRequest carries. */
public class AdMobAdapter {
}
