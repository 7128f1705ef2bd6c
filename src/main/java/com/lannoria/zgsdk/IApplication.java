package com.lannoria.zgsdk;

import android.app.Application;

/**
 * Application-level set-up of a plugin, run from the Application's onCreate.
 */
public interface IApplication {

    void initApp(Application application);
}
