/*
 * Activity lifecycle for ad plugins, adding onCreate with the Activity.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;

import com.lannoria.zgsdk.IActivity;

/**
 * 广告插件接收的Activity生命周期
 */
public interface IActivityAd extends IActivity {

    void onCreate(Activity activity);
}
