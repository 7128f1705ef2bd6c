/*
 * Creates a new list-style in-house exit adapter on each call, typed as the base adapter.
 */
package com.up.ads.adapter.exit.factory;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.exit.inner.list.InnerListExitAdapter;

public class ListExitAdFactory {
    public static BaseAdAdapter create() {
        return new InnerListExitAdapter();
    }
}
