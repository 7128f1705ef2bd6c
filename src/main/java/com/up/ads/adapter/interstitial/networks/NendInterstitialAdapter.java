/*
 * Loads and shows a Nend full-board interstitial. load checks apiKey and spotId, then runs
 * NendAdFullBoardLoader. On success the board is kept and given the listener that forwards show,
 * dismiss and click events to baseAdListener, and the callback is told. show needs the Activity
 * captured at creation, which is why create refuses any other context.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdPlatform;
import com.up.ads.manager.load.LoadCallback;
import com.up.ads.sdkcheck.AdJarChecker;
import com.up.ads.tool.LogHelper;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

public class NendInterstitialAdapter extends InterstitialAdapter {

    private Activity activity;

    /**
     * Returns null for a non-Activity context, so callers must handle a missing adapter.
     */
    public static NendInterstitialAdapter create(Context context) {
        if (context instanceof Activity) {
            return new NendInterstitialAdapter(context);
        }
        LogHelper.warnWithThrowable("NendInterstitialAdapter newInstance: context is not activity", null);
        return null;
    }

    /**
     * Set only by a successful load; isReady treats a non-null board as ready.
     */
    private NendAdFullBoard fullBoard;
    /**
     * Held in a field while the load runs; destroy does not touch it.
     */
    private NendAdFullBoardLoader boardLoader;


    private NendInterstitialAdapter(Context context) {
        activity = (Activity) context;
    }


    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public void destroy() {
        // Clearing the listener stops events from a dropped board from reaching baseAdListener.
        if (fullBoard != null) {
            fullBoard.setAdListener(null);
            fullBoard = null;
        }
    }

    @Override
    public String getType() {
        return AdPlatform.NEND.getPlatformName();
    }

    @Override
    public boolean isReady() {
        // No separate loaded check is made, because a board exists only after onSuccess, so
        // non-null plus the Nend jars is enough.
        return fullBoard != null && AdJarChecker.hasNendJars();
    }



    NendAdFullBoard.FullBoardAdListener boardListener = new NendAdFullBoard.FullBoardAdListener() {

        @Override
        public void onShowAd(NendAdFullBoard nendAdFullBoard) {
            if (baseAdListener != null) {
                baseAdListener.onAdOpened();
            }
        }

        @Override
        public void onDismissAd(NendAdFullBoard nendAdFullBoard) {
            if (baseAdListener != null) {
                baseAdListener.onAdClosed();
            }
        }

        @Override
        public void onClickAd(NendAdFullBoard nendAdFullBoard) {
            if (baseAdListener != null) {
                baseAdListener.onAdClicked();
            }
        }
    };

    @Override
    public void load(final LoadCallback callback) {
        if (affInfo == null) {
            LogHelper.warn("NendInterstitialAdapter mAffInfo == null");
            return;
        }

        // apiKey must be set and spotId must be non-zero, otherwise load reports an error to
        // callback and returns.
        if (TextUtils.isEmpty(affInfo.apiKey) || affInfo.spotId == 0) {
            LogHelper.warn("NendInterstitialAdapter 配置有错，请检查配置参数");
            if (callback != null) {
                callback.onError(affInfo.getKey(), "NendInterstitialAdapter missing apiKey or spotId");
            }
            return;
        }
        String apiKey = affInfo.apiKey;
        int spotId = affInfo.spotId;
        boardLoader = new NendAdFullBoardLoader(UPAdsSdk.getContext(), spotId, apiKey);
        boardLoader.loadAd(new NendAdFullBoardLoader.Callback() {
            @Override
            public void onFailure(NendAdFullBoardLoader.FullBoardAdError fullBoardAdError) {
                if (callback != null) {
                    callback.onError(affInfo.getKey(),"NendInterstitialAdapter failed with code: " + fullBoardAdError.toString());
                }
            }

            @Override
            public void onSuccess(NendAdFullBoard nendAdFullBoard) {
                // Replaces any earlier board before the listener is attached and success is
                // reported.
                fullBoard = nendAdFullBoard;
                fullBoard.setAdListener(boardListener);
                if (callback != null) {
                    callback.onLoaded(affInfo.getKey());
                }
            }
        });

    }

    @Override
    public void show() {
        if (isReady()) {
            // Shown on the Activity captured at creation.
            fullBoard.show(activity);
        }
    }
}
