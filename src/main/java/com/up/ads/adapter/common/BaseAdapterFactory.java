package com.up.ads.adapter.common;

/**
 * Base of the factories that build a network adapter from a platform name (see AdAdapter2).
 */
public abstract class BaseAdapterFactory extends AdAdapter2 {
}
