/*
 * Keeps one process-wide dispatcher that, when initApp runs, stores the application context and
 * parses a comma-separated list of external plugin names from the base configuration into
 * mExtPlugin. getInstance must supply the object, and initApp must run before the list exists. The
 * Activity lifecycle methods and init accept their calls without touching this state.
 */
package com.lannoria.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannoria.platform.ZGBaseConfigHelper;

import java.util.ArrayList;

public class ExternalPluginDispatcher implements IExtPlugin {

    /**
     * Created lazily by getInstance and never cleared, so every caller shares the same list and
     * context.
     */
    private static ExternalPluginDispatcher sInstance = null;

    private Context mContext = null;
    
    /**
     * Null until initApp runs; each initApp call replaces it with a freshly parsed list.
     */
    private ArrayList<String> mExtPlugin = null;

    private ExternalPluginDispatcher() {
    }

    /**
     * Splits the configured value on commas and keeps each entry that is neither empty nor the
     * literal text null; for example "a,,null,b" yields [a, b], and an empty setting yields an
     * empty list.
     */
    private void buildExtPlugin() {
        mExtPlugin = new ArrayList<>();
        String plugin = ZGBaseConfigHelper.getInstance().getBaseInfo().getExtPlugin();
        if (!TextUtils.isEmpty(plugin)) {
            String[] plugins = plugin.split(",");
            for (int i = 0; i < plugins.length; i++) {
            	if (!TextUtils.isEmpty(plugins[i])
            			&& !plugins[i].equals("null")) {
            		mExtPlugin.add(plugins[i]);
            	}
            }
        }
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized ExternalPluginDispatcher getInstance() {
        if (null == sInstance) {
            sInstance = new ExternalPluginDispatcher();
        }
        return sInstance;
    }

    public void init(Context context) {

    }

    @Override
    public void initApp(Application context) {
        mContext = context;
        buildExtPlugin();
        if (null == mExtPlugin || mExtPlugin.isEmpty()) {
            return;
        }
        for (String clz : mExtPlugin) {
        }
    }

    public void onActivityLifecycle(String method, Class<?>[] parameterTypes, Object[] objects) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onKillProcess(Activity activity) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

}
