/*
 * Static helpers for the pay flow: a button label for the alternative SDK, whether the selection
 * dialog is needed, and the verification gate run before paying. judgePayCondition maps the
 * server's idVerify value to no check, an optional check or a mandatory check, and reports the
 * result through the callback on the main thread. verifyAccount chooses between the built-in
 * real-name dialog and the default SDK's own verification.
 */
package com.lannoria.platform.pay;

import android.app.Activity;
import android.content.Context;

import com.lannoria.common.view.ZGToast;
import com.lannoria.common.view.ZGVerifyDialog;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.IVerifyListener;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.log.ZGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPayUtils {
    /**
     * Only four SDK names have a label; any other name returns null.
     */
    public static CharSequence getButtonText(String sdkName) {
        String result = null;
        switch (sdkName) {
            case "HUA_WEI":
                result = "华为支付";
                break;
            case "ANZHI":
                result = "安智支付";
                break;
            case "OPPO":
                result = "OPPO支付";
                break;
            case "QI_FAN":
                result = "起凡支付";
                break;
        }
        return result;
    }

    /**
     * Selection is skipped only when the pay type already equals the default SDK's type, e.g. both
     * resolving to the same dispatcher type.
     */
    public static boolean isPaySelectNecessary(ZGPayInfo payInfo, int payType) {
        String payDefault = ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault();
        ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher(payDefault);
        // 计费点就是默认支付时无需选择
        if (payType == dispatcher.getType()) {
            return false;
        }

        return true;
    }

    /**
     * 支付相关条件：实名验证/绑定手机
     *
     * @param context
     * @param idVerify
     * @param extra
     * @param callback
     */
    public static void judgePayCondition(final Context context, int idVerify, JSONObject extra, final IPluginCallback callback) {
        // idVerify 0 succeeds at once on the calling thread; 1 runs verification but reports
        // SUCCEED for every outcome; 2 reports CANCEL or ERROR unless verification succeeds; any
        // other value never calls the callback.
        switch (idVerify) {
            case 0: // 不需校验
                ZGLog.e("cowboy", "idVerify:" + idVerify);
                callback.onFinished(ZGErrorCode.SUCCEED, null);
                break;
            case 1: // 非强制
                verifyAccount(context, idVerify, extra, new IVerifyListener() {
                    @Override
                    public void verifyCancel(String json) {
                        ZGLog.e("cowboy", "verifyCancel idVerify:" + idVerify);
                        // Each result is delivered on the main thread, directly when already
                        // there, otherwise posted through runOnMainThread.
                        if (AdUtils.isUIThread()) {
                            callback.onFinished(ZGErrorCode.SUCCEED, null);
                        } else {
                            AdUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(ZGErrorCode.SUCCEED, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void verifyFailure(String json) {
                        ZGLog.e("cowboy", "verifyFailure idVerify:" + idVerify);
                        if (AdUtils.isUIThread()) {
                            callback.onFinished(ZGErrorCode.SUCCEED, null);
                        } else {
                            AdUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(ZGErrorCode.SUCCEED, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void verifySuccess(int verifyType, JSONObject result) {
                        ZGLog.e("cowboy", "verifySuccess idVerify:" + idVerify);
                        if (AdUtils.isUIThread()) {
                            callback.onFinished(ZGErrorCode.SUCCEED, null);
                        } else {
                            AdUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(ZGErrorCode.SUCCEED, null);
                                }
                            });
                        }
                    }
                });

                break;

            case 2: // 强制
                IVerifyListener listener = new IVerifyListener() {
                    @Override
                    public void verifyCancel(String json) {
                        ZGLog.e("cowboy", "verifyCancel idVerify:" + idVerify);
                        if (AdUtils.isUIThread()) {
                            callback.onFinished(ZGErrorCode.CANCEL, null);
                        } else {
                            AdUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(ZGErrorCode.CANCEL, null);
                                }
                            });
                        }

                        // The toast is shown right after dispatch, so it can appear before a
                        // posted callback runs.
                        ZGToast.showToast(context.getString(R.string.cysdk_pay_after_real_name));
                    }

                    @Override
                    public void verifyFailure(String message) {
                        ZGLog.e("cowboy", "verifyFailure idVerify:" + idVerify);
                        if (AdUtils.isUIThread()) {
                            callback.onFinished(ZGErrorCode.ERROR, null);
                        } else {
                            AdUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(ZGErrorCode.ERROR, null);
                                }
                            });
                        }
                        // Failure shows a retry hint after reporting ERROR, which makes
                        // SDKPayHelper report the error instead of building the payment.
                        ZGToast.showToast(context.getString(R.string.cysdk_check_real_name_fail_tryagain));
                    }

                    @Override
                    public void verifySuccess(int verifyType, org.json.JSONObject result) {
                        ZGLog.e("cowboy", "verifySuccess idVerify:" + idVerify);
                        if (AdUtils.isUIThread()) {
                            callback.onFinished(ZGErrorCode.SUCCEED, null);
                        } else {
                            AdUtils.runOnMainThread(new Runnable() {

                                @Override
                                public void run() {
                                    callback.onFinished(ZGErrorCode.SUCCEED, null);
                                }
                            });
                        }
                    }
                };
                // Only the mandatory case marks the request with isPay "true"; a passed-in object
                // is changed in place, and a null one is replaced by a new object.
                if (extra == null) {
                    extra = new JSONObject();
                }
                try {
                    extra.put("isPay", "true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                verifyAccount(context, idVerify, extra, listener);

                break;
        }
    }

    public static void verifyAccount(Context context, int idVerify, JSONObject extra, IVerifyListener listener) {

        // 当前sdk不支持验证
        if (!ZGBaseConfigHelper.getInstance().getSDKConfig().getSupportVerify()) {
            ZGVerifyDialog verifyDialog = new ZGVerifyDialog();
            verifyDialog.showRealNameDialog((Activity) context, idVerify, extra, listener);
        } else {
            ThirdSdkDispatcher pluginDispatcher = new ThirdSdkDispatcher(
                    ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault());
            pluginDispatcher.verifyAccount(idVerify, extra, listener);
        }
    }
}
