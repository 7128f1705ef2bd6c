/*
 * Maps an ad type string to its exit-ad adapter: the single exit platform name returns what
 * SingleExitAdFactory.create() builds, and the list name returns ListExitAdFactory's adapter.
 */
package com.up.ads.adapter.exit;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.common.AdAdapter2;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.adapter.exit.factory.ListExitAdFactory;
import com.up.ads.adapter.exit.factory.SingleExitAdFactory;

public class ExitAdFactory extends AdAdapter2 {
    @Override
    public BaseAdAdapter createAdapter(Context context, String adType) {
        if (adType.equals(AdPlatform.EXIT_INNER_SINGLE.getPlatformName())) {
            return SingleExitAdFactory.create();
        } else if (adType.equals(AdPlatform.EXIT_INNER_LIST.getPlatformName())) {
            return ListExitAdFactory.create();
        }
        // Any other type gets null, so callers must check the result; a null adType throws from
        // equals.
        return null;
    }
}
