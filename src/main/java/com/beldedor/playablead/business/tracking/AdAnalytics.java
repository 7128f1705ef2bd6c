package com.beldedor.playablead.business.tracking;

/** business.report.AdAnalytics under the name this package imports. */
public class AdAnalytics extends com.beldedor.playablead.business.report.AdAnalytics {
    private AdAnalytics() {
    }
}
