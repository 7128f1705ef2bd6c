/*
 * Runs one payment for a ZGPayInfo: pay() either asks the server which pay type to use or, when a
 * third-party SDK type is already set on the ZGPayObject, goes straight to that SDK. A server
 * answer of SMSPayType passes an identity check and then goes to paySMS, which reaches an SMS
 * plugin by reflection, while an SDKPayType passes the same check and goes to paySDK. Both routes
 * end in onPayFinished, which reports the result to the server and then either calls mCallback or
 * reruns pay() for an SMS handoff or a fallback to the default pay type. mPayInfo carries the
 * state between these reruns.
 */
package com.lannoria.platform.pay;

import android.content.Context;
import android.text.TextUtils;

import com.lannoria.common.view.ZGProgressDialog;
import com.lannoria.common.view.ZGToast;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.model.pay.SDKPayType;
import com.lannoria.platform.model.pay.SMSPayType;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import org.json.JSONObject;

public class ZGPay {
    private static final String TAG = "ZGPay";

    private ZGPayObject mPayInfo;

    private Context mContext;

    private IZGCallback mCallback;

    private ICustomPayUI mCustomPayUI;
    /**
     * 支付时间戳，防支付太过于频繁
     */
    private static long mPayTime;

    /**
     * SDK开始支付
     */
    public ZGPay(Context context, ZGPayInfo payInfo, IZGCallback callback) {
        mContext = context;
        // ZGPayObject picks up "third_party_type" from the extras here, and that decides whether
        // pay() asks the server or goes straight to an SDK.
        mPayInfo = new ZGPayObject(payInfo);
        mCallback = callback;
        // payInfo must not be null, since it is dereferenced for this log.
        ZGLog.i("ZGPAY", "start ZGSDK pay  ZGPayInfo:" + payInfo.toString());
    }

    /**
     * The server is told the code as received, before the cancel codes below are mapped, so it may
     * see SDK_PAY_CANCEL while mCallback sees PAY_CANCEL.
     */
    private void onPayFinished(ZGErrorCode code /* 错误码 */, String data, int payType, String paymentId,
            Object payTypeObject/* 支付方式类型 */) {

        ZGToast.dismissCustomToast(mContext);
        // Without a connection the result is not reported, but the callback and retry logic below
        // still run.
        if (AndroidUtils.isConnected(mContext)) {
            RequestApi client = new RequestApi();
            client.notifyPayResult(mPayInfo.getPayInfo(), payType, paymentId, code.getCode(), data);
        }
        // 这边进行后续处理，若需要重新支付

        switch (code) {
            case SUCCEED:
                ZGLog.i("ZGPAY", "ZGSDK pay finished，pay sucess");
                mCallback.onFinished(paymentId);
                break;
            case SDK_PAY_CANCEL:
            case DIALOG_PAY_CANCEL:
                // Cancels are mapped and then fall through to the failure block, so a cancel can
                // still trigger the default-pay-type retry.
                code = ZGErrorCode.PAY_CANCEL;
                break;
            case INVOKE_SMS_PAY:
                // Records each pay type tried, joined by '.': a first type 3 gives "3", then 5
                // gives "3.5"; setUsedPayType also copies this into the pay info extras.
                if (TextUtils.isEmpty(mPayInfo.getUsedPayType()))
                    mPayInfo.setUsedPayType(String.valueOf(payType));
                else
                    mPayInfo.setUsedPayType(mPayInfo.getUsedPayType() + "." + payType);

                mPayInfo.setAfterFirstPay(true);
                // Clears the shared timestamp so the immediate rerun of pay() is not dropped by
                // the one-second throttle.
                mPayTime = 0;
                pay();
                return;
        }

        if (code != ZGErrorCode.SUCCEED) {
            // Retries only when the base config enables it and SDKPayUtils judges a selection
            // necessary for this pay type; setting the third SDK type makes the rerun skip the
            // server lookup and the identity check.
            boolean flag = ZGBaseConfigHelper.getInstance().getBaseInfo().isPayAfter()
                    && SDKPayUtils.isPaySelectNecessary(mPayInfo.getPayInfo(), payType);
            if (flag) {
                mPayInfo.setThirdSdkType(ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
                mPayInfo.setAfterFirstPay(true);
                // Same reset as for the SMS handoff, so the retry is not throttled.
                mPayTime = 0;
                pay();
            } else {
                ZGLog.i("ZGPAY", "ZGSDK pay finished，pay fail, code:" + code + ";  data" + data);
                mCallback.onError(code, data);
            }
        }
    }

    /**
     * 启动第三方SDK支付
     */
    private void paySDK(final SDKPayType payType) {
        // Turns the plugin result into onPayFinished arguments, letting the query part of data
        // override payType's values.
        IPluginCallback callback = new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode code, String data) {
                ZGLog.e("ZGPAY", "ZGpay paySDK callback  ZGErrorCode :" + code + ";  Data:" + data);

                JSONObject extraJson = null;
                if (!TextUtils.isEmpty(data)) {
                    // Only text after the first '?' is parsed: "done?payType=7&paymentId=a1" gives
                    // type 7 and paymentId "a1", while a missing key yields 0 from optInt or ""
                    // from optString.
                    int index = data.indexOf("?");
                    if (index > -1) {
                        JSONObject parsed = new JSONObject();
                        try {
                            String[] params = data.substring(index + 1).split("&");
                            for (int i = 0; i < params.length; i++) {
                                String[] item = params[i].split("=", 2);
                                // A pair without "=" throws here. The catch then leaves extraJson
                                // null, so the values from payType are used. With "a=b=c", the
                                // value is "b=c".
                                parsed.putOpt(item[0], item[1]);
                            }
                            extraJson = parsed;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (extraJson == null) {
                    onPayFinished(code, data, payType.getPayType(), payType.getPaymentId(), payType);
                } else {
                    int payTypeExt = extraJson.optInt("payType");
                    String paymentId = extraJson.optString("paymentId");
                    onPayFinished(code, data, payTypeExt, paymentId, payType);
                }
            }
        };
        // mCustomPayUI is read here, so a UI set after this point does not reach this helper.
        SDKPayHelper pay = new SDKPayHelper(mContext, mPayInfo, callback, payType);
        pay.setCustomPayUI(mCustomPayUI);
        pay.pay();
    }

    /**
     * 执行支付
     */
    public void pay() {
        ZGLog.e("cowboy", "verify:" + ZGBaseConfigHelper.getInstance().getSDKConfig().getSupportVerify());

        // mPayTime is static, so the window is shared by all instances. A rejected call still
        // moves the timestamp and returns without calling mCallback: calls at 0 ms, 600 ms and
        // 1300 ms run only the first, because the third comes 700 ms after the second.
        boolean isCommit = (System.currentTimeMillis() - mPayTime) >= 1000;
        if (!isCommit) {
            mPayTime = System.currentTimeMillis();
            return;
        }
        mPayTime = System.currentTimeMillis();

        // Set from the "third_party_type" extra or by the default-pay-type fallback in
        // onPayFinished.
        String thirdSdkType = mPayInfo.getThirdSdkType();
        if (TextUtils.isEmpty(thirdSdkType)) {
            RequestApi httpClient = new RequestApi();
            httpClient.getPayType(mPayInfo.getPayInfo(), new IRequestCallback() {
                @Override
                public <T> void onFinished(T data, JSONObject jsonData) {
                    if (data == null) {
                        ZGLog.e("ZGPAY", "ZGPAY pay  request getPayType  onFinished data is null");
                    } else {
                        ZGLog.i("ZGPAY", "ZGPAY pay  request getPayType  onFinished:"
                                + data.toString());
                    }

                    // If data is neither type, including null, mCallback gets PAY_ERROR. When
                    // judgePayCondition does not return SUCCEED, mCallback gets its code.
                    if (data instanceof SMSPayType) {
                        final SMSPayType smsPayType = (SMSPayType) data;
                        // Payment waits on judgePayCondition with the type's idVerify value; the
                        // raw response JSON is passed on to the SMS plugin.
                        SDKPayUtils.judgePayCondition(mContext, smsPayType.getIdVerify(), null,
                                new IPluginCallback() {
                                    @Override
                                    public void onFinished(ZGErrorCode code, String arg1) {
                                        if (code == ZGErrorCode.SUCCEED) {
                                            paySMS(smsPayType, jsonData);
                                        } else {
                                            mCallback.onError(code, arg1);
                                        }
                                    }
                                });
                    } else if (data instanceof SDKPayType) {
                        final SDKPayType sdkPayType = (SDKPayType) data;
                        // 支付类型1000没有paymentId时，用当前时间生成一个
                        if (sdkPayType.getPayType() == 1000) {
                            if (TextUtils.isEmpty(sdkPayType.getPaymentId())) {
                                sdkPayType.setPaymentId(String.valueOf(System.currentTimeMillis()));
                            }
                        }

                        // Same gate as the SMS branch; on failure mCallback gets the check's code
                        // and message, not a pay result.
                        SDKPayUtils.judgePayCondition(mContext, sdkPayType.getIdVerify(), null,
                                new IPluginCallback() {
                                    @Override
                                    public void onFinished(ZGErrorCode code, String arg1) {
                                        if (code == ZGErrorCode.SUCCEED) {
                                            paySDK(sdkPayType);
                                        } else {
                                            mCallback.onError(code, arg1);
                                        }
                                    }
                                });
                    } else {
                        mCallback.onError(ZGErrorCode.PAY_ERROR, "pay type error");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    ZGLog.e("ZGPAY", "ZGSDK pay  finished ,pay  failed,  request getPayType error:"
                            + errorMsg);
                    mCallback.onError(ZGErrorCode.PAY_ERROR, "request error: " + errorMsg);
                }

            }, mContext, ZGProgressDialog.TextStyle.IsLoading);
        } else {
            // Only the pay type is filled in here; the paymentId is what SDKPayType holds by
            // itself unless the plugin's data supplies one.
            SDKPayType payType = new SDKPayType();
            payType.setPayType(new ThirdSdkDispatcher(thirdSdkType).getType());
            paySDK(payType);
        }
    }

    /**
     * 执行短信支付
     */
    public void paySMS(final SMSPayType payType, JSONObject jsonObject) {
        IPluginCallback callback = new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode code, String data) {
                // The SMS result always uses the server-supplied type and paymentId; unlike
                // paySDK, nothing is parsed from data.
                onPayFinished(code, data, payType.getPayType(), payType.getPaymentId(), payType);
            }
        };

        // paramTypes and params are handed to invoke together, so they must stay in the same order
        // and match element for element.
        Class<?> paramTypes[] = {
                Context.class,
                ZGPayObject.class,
                IPluginCallback.class,
                SMSPayType.class,
                ICustomPayUI.class,
                JSONObject.class
        };

        Object params[] = {
                mContext,
                mPayInfo,
                callback,
                payType,
                mCustomPayUI,
                jsonObject
        };

        ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher("ZGSMS");
        dispatcher.invoke("smspay", paramTypes, params);
    }

    /**
     * 自定义支付界面接口
     */
    public void setCustomPayUI(ICustomPayUI customUI) {
        // Read when paySDK or paySMS runs, so set it before pay() for it to reach the first
        // attempt.
        mCustomPayUI = customUI;
    }
}
