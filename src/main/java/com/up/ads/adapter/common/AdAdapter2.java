/*
 * Picks the adapter factory for an ad type: reward video, interstitial and exit each get their own
 * factory, whose createAdapter builds a BaseAdAdapter for a platform type string. A null type, and
 * every other type such as BANNER, yields null.
 */
package com.up.ads.adapter.common;

import android.content.Context;

import com.up.ads.adapter.BaseAdAdapter;
import com.up.ads.adapter.exit.ExitAdFactory;
import com.up.ads.adapter.factory.AdapterFactory;
import com.up.ads.adapter.interstitial.InterstitialAdapterFactory;

public abstract class AdAdapter2 {


    public static AdAdapter2 create(AdType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case REWARDVIDEO:
                return new AdapterFactory();
            case INTERSTITIAL:
                return new InterstitialAdapterFactory();

            case EXIT:
                return new ExitAdFactory();

        }
        return null;
    }


    abstract public BaseAdAdapter createAdapter(Context context, String type);
}
