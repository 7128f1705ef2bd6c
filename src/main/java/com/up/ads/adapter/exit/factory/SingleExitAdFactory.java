/*
 * Creates a new single-image in-house exit adapter on each call, typed as the base adapter.
 */
package com.up.ads.adapter.exit.factory;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.exit.inner.single.InnerSingleExitAdapter;

public class SingleExitAdFactory {
    public static BaseAdAdapter create() {
        return new InnerSingleExitAdapter();
    }
}
