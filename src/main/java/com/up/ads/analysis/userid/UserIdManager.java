/*
 * Drives two background requests, one for analysis configuration and one for a user id. Each
 * request is kept in a field while in flight, so a repeated call does not start a duplicate. Both
 * methods register this object with AnalysisObserver, and when connectivity returns,
 * onConnectivityChanged restarts whichever request has not finished. Each response callback clears
 * its field first, so the next call creates a new request. The config response goes to
 * AnalysisManager, while the user id response is parsed here, broadcast inside the app and stored.
 */
package com.up.ads.analysis.userid;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.up.ads.analysis.core.AnalysisManager;
import com.up.ads.analysis.network.state.AnalysisListener;
import com.up.ads.analysis.network.state.AnalysisObserver;
import com.up.ads.analysis.sdk.api.AnalysisApi;
import com.up.ads.analysis.sdk.api.SdkConfig;
import com.up.ads.analysis.userid.config.AnalysisRequest;
import com.up.ads.analysis.userid.user.UserIdRequest;
import com.up.ads.analysis.device.Logger;
import com.up.ads.analysis.prefs.KeyValueStore;

import org.json.JSONObject;

public class UserIdManager implements AnalysisListener {

    AnalysisRequest configRequest;


    UserIdRequest userIdRequest;

    /**
     * Starts a request only if none exists or the previous one has finished; a finished instance
     * is reused with a new callback.
     */
    public void requestConfig() {
        if (configRequest == null || configRequest.isFinished()) {
            if (configRequest == null) {
                configRequest = new AnalysisRequest();
            }
            configRequest.setCallback(new RequestCallback() {
                @Override
                public void onResponse(String responseString, int statusCode) {
                    // Cleared before handing off, so a later requestConfig builds a new request.
                    configRequest = null;

                    AnalysisManager.getInstance().onConfigResponse(responseString);
                }
            });

            AnalysisObserver.getInstance().addListener(this);
            configRequest.start();
        }
    }


    @Override
    public void onConnectivityChanged(boolean connected, boolean updateConfig) {
        if (connected) {
            if (userIdRequest != null && !userIdRequest.isFinished()) {
                userIdRequest.start();
            }

            if (configRequest != null && !configRequest.isFinished()) {
                configRequest.start();
            }


        }
    }

    /**
     * Same reuse rule as requestConfig. Any throwable raised while setting up the request is
     * swallowed.
     */
    public void requestUserId() {
        try {
            if (userIdRequest == null || userIdRequest.isFinished()) {
                if (userIdRequest == null) {
                    userIdRequest = new UserIdRequest();
                }

                userIdRequest.setCallback(new RequestCallback() {
                    @Override
                    public void onResponse(String responseString, int statusCode) {
                        userIdRequest = null;
                        if (SdkConfig.debugEnabled) {
                            Logger.debug("UserId onHttpRequestCompleted: " + responseString);
                        }
                        // An empty response does nothing: no event is logged and no value is
                        // stored.
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                // The response must hold "success". A true value also needs
                                // "userId" and "statusCode"; a missing key throws and stops the
                                // handling partway through.
                                boolean success = object.getBoolean("success");
                                if (!success) {
                                    AnalysisApi.logEvent("_UR", "fail");
                                } else {
                                    String userId = object.getString("userId");
                                    Context context = AnalysisManager.getInstance().getContext();
                                    // setPackage limits the broadcast to receivers in this app's
                                    // own package.
                                    context.sendBroadcast(new Intent("com.hola.analysis.action.DEVICE_ID_CHANGE").setPackage(context.getPackageName()).putExtra("com.hola.analysis.extra.DEVICE_ID", userId));
                                    // The store is initialized on demand, so the write below works
                                    // even if nothing initialized it earlier.
                                    if (!KeyValueStore.isReady()) {
                                        KeyValueStore.init(context);
                                    }
                                    AnalysisManager.getInstance().setUserId(userId);
                                    // A statusCode of 200 stores is_new_user "1"; any other code,
                                    // such as 201, stores "0".
                                    int statusMsg = object.getInt("statusCode");
                                    // 200是新用户
                                    String value = statusMsg == 200 ? "1" : "0";
                                    KeyValueStore.putString("is_new_user", value);
                                    AnalysisApi.logEvent("_UR", "success");
                                }
                            } catch (Exception e) {
                                // Parse errors are only printed, so no failure event is logged in
                                // that case.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                AnalysisObserver.getInstance().addListener(this);

                userIdRequest.start();
            }

        } catch (Throwable t) {

        }
    }


}
