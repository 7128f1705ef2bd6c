package com.lannoria.gamelib.plugin;

/**
 * The game library's name for the activity lifecycle a plugin takes; the same events as the
 * SDK's.
 */
public interface IActivity extends com.lannoria.zgsdk.IActivity {
}
