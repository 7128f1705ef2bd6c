/*
 * Handles the GDPR server calls: it fetches the server's GDPR settings into SpHelper under the
 * AccessPrivacyInfoManager keys, pushes the locally stored consent status, and asks whether the
 * user is in the EU. Each call returns at once without a network. Replies come back through a
 * Callback whose onSuccess casts the result to String and passes it to handleResult.
 */
package com.up.ads.request;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.request.callback.Callback;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.channel.Util;

import org.json.JSONObject;

public class GdprHelper {
    public static void requestGdprConfig(final Context context) {
        if (!Util.isNetworkAvailable(context)) return;

        AuctionRequester.requestGdprConfig(new Callback() {
            public void handleResult(String configResult) {
                try {
                    LogHelper.logInfo("==> xxx, " + "getConfigFromServer:" + configResult);

                    JSONObject json = new JSONObject(configResult);
                    // getInt and getString throw on a missing field; the catch then skips the
                    // rest, so values stored before the failure stay and later ones keep their old
                    // values.
                    boolean needCheck = json.getInt("need_validated") == 1;
                    SpHelper.putBoolean(context, AccessPrivacyInfoManager.KEY_GDPR_CHECK, needCheck);

                    boolean deviceInfo = json.getInt("device_info") == 1;
                    // When device_info is not 1, the gaid is removed from tracking and false is
                    // stored, so isGetGaidAllowed returns false afterwards.
                    if (!deviceInfo) {
                        TrackingHelper.removeGaidDefined(); // 不允许获取gaid时，删除上报的gaid
                    }
                    SpHelper.putBoolean(context, AccessPrivacyInfoManager.KEY_GDPR_GAID, deviceInfo);

                    String msg = json.getString("msg");
                    SpHelper.putString(context, AccessPrivacyInfoManager.KEY_GDPR_MESSAGE, msg);

                    int status = SpHelper.getInt(context, AccessPrivacyInfoManager.KEY_GDPR_STATUS);
                    int serverStatus = json.getInt("m_status");
                    // A stored non-zero status that differs from the server's is pushed back; for
                    // example, local 2 and server 1 sends 2. A local 0 (unknown) is never pushed.
                    if (status != serverStatus && status != 0) {
                        syncGdprStatus(context, status);
                    }
                } catch (Throwable ex) {
                }
            }

            // On failure the values stored earlier are left as they are.
            @Override
            public void onFailed(Exception ex) {

            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String)o);
            }
        });
    }

    /**
     * 0 is the unknown status, so there is nothing to sync.
     */
    public static void syncGdprStatus(Context context, final int status) {
        if (!Util.isNetworkAvailable(context)) return;
        if (status == 0) return;
        AuctionRequester.syncStatus(status);
    }

    /**
     * The callback gets true only when the reply has "is_eu" equal to 1; no network, a parse error
     * or a failed request all give false. A null callback is allowed.
     */
    public static void checkEuropeanUnionUser(final Context context, final UPAdsSdk.UPEuropeanUnionUserCheckCallBack callback) {
        if (!Util.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.isEuropeanUnionUser(false);
            }
            return;
        }
        AuctionRequester.checkEuropeanUnion(new Callback() {
            public void handleResult(String result) {
                try {
                    LogHelper.logInfo("==> xxx, " + "checkIsEuropeanUnionUser:" + result);
                    JSONObject json = new JSONObject(result);
                    boolean isInEU = json.getInt("is_eu") == 1;
                    if (callback != null) {
                        callback.isEuropeanUnionUser(isInEU);
                    }
                } catch (Throwable ex) {
                    if (callback != null) {
                        callback.isEuropeanUnionUser(false);
                    }
                }
            }

            @Override
            public void onFailed(Exception ex) {
                if (callback != null) {
                    callback.isEuropeanUnionUser(false);
                }
            }

            @Override
            public void onSuccess(Object o) {
                handleResult((String)o);
            }
        });
    }
}
