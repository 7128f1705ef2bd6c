/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, which
 * returns 0 when nothing matches. getDrawableId passes one "package:drawable/name" string, while
 * the other two pass type and package separately.
 */
package com.melrevo.utils;

import android.content.Context;

public final class ResUtils {
    // Used context.getResources().getIdentifier(packagename:drawable/drawable_name, NULL, NULL);
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null);
    }


    public static int getLayout(Context applicationContext, String string) {
        return applicationContext.getResources().getIdentifier(string, "layout", applicationContext.getPackageName());
    }


    public static int getViewId(Context applicationContext, String string) {
        return applicationContext.getResources().getIdentifier(string, "id", applicationContext.getPackageName());
    }
}
