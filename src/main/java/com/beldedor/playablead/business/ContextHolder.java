/*
 * Holds the application context weakly for process-wide use: an Application is stored as is, any
 * other Context as its getApplicationContext(), and getAppContext returns null until set or once
 * collected.
 */
package com.beldedor.playablead.business;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class ContextHolder {
    private static WeakReference<Context> appContext;

    public static Context getAppContext() {
        return appContext != null && appContext.get() != null ? appContext.get() : null;
    }

    public static void setAppContext(Context context) {
        if (!(context instanceof Application)) {
            appContext = new WeakReference<>(context.getApplicationContext());
        } else {
            appContext = new WeakReference<>(context);
        }
    }
}
