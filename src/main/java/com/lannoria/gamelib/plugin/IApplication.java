package com.lannoria.gamelib.plugin;

/**
 * The game library's name for a plugin's application-level init; the same as the SDK's.
 */
public interface IApplication extends com.lannoria.zgsdk.IApplication {
}
