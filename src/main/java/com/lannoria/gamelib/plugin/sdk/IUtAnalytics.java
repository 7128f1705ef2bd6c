/*
 * Records events, page views and errors against a context, while session properties are refreshed
 * without arguments.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.content.Context;

/**
 * Session, page and error analytics.
 */
public interface IUtAnalytics {

    void updateSessionProperties();

    void onEventAnalytic(Context context, String eventId);

    void onEventAnalytic(Context context, String eventId, String label);

    void onPageAnalytic(Context context, String pageName);

    void onPageAnalytic(Context context, String id, String gameId);

    /**
     * Takes no page name, unlike the onPageAnalytic calls.
     */
    void onPageDisAnalytic(Context context);

    void reportError(Context context, String error);

    void onCustomAnalytic(Context context, String id, String data);
}
