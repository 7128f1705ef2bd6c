/*
 * Runs one payment through a third-party pay SDK. It resolves the SDK name for the pay type and
 * falls back to the default pay SDK when that name is not supported. When needed it fetches pay
 * details from the server and passes the account-verification gate, then either launches the SDK
 * directly or shows a confirmation or selection dialog first. Two parallel slots exist,
 * mPayType/mSdkName for the primary channel and mPayType2nd/mSdkName2nd for the default SDK
 * offered as an alternative, and the boolean is2nd picks the slot in each step. pay() must come
 * first, because it fills mSdkName before pay(false) reads it.
 */
package com.lannoria.platform.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.lannoria.common.view.ZGProgressDialog;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.model.pay.SDKPayInfo;
import com.lannoria.platform.model.pay.SDKPayType;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import org.json.JSONObject;

import java.util.Arrays;

@Keep
public class SDKPayHelper extends PayHelper {

	/** 这是最终使用的类型 */
	SDKPayType mPayType;

    /**
     * Second-slot pay type, assigned only in showPayTips when the two-button selection dialog is
     * offered, so every is2nd path depends on that dialog having run first.
     */
    SDKPayType mPayType2nd;

    /** 这是最终使用的sdkname */
    String mSdkName;

    /**
     * Second-slot SDK name, set to the default pay SDK together with mPayType2nd.
     */
    String mSdkName2nd;

    /**
     * Both constructors store payType as the primary slot; mSdkName stays null until pay()
     * resolves it from the alias map.
     */
    public SDKPayHelper(Context context, ZGPayObject payObject, IPluginCallback callback, SDKPayType payType) {
		super(context, payObject, callback);
		mPayType = payType;
	}

    public SDKPayHelper(Context context, ZGPayInfo payInfo, IPluginCallback callback, SDKPayType payType) {
        super(context, payInfo, callback);
        mPayType = payType;
    }

    /**
     * A null context is ignored; commit writes the removal synchronously so a following read sees
     * the key gone.
     */
    private void clearProductInfo(Context context) {
        if (null != context) {
            SharedPreferences sp = context.getSharedPreferences("ZG_PAY_PRODUCT_JSON", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.remove("zg_productJson");
            edit.commit();
        }
    }

	// 渠道是否可用
    private boolean isAvailable() {
	    boolean b =  false;
        // Available means mSdkName is the default pay SDK or one of the comma-separated names in
        // the paySupport string. An empty name is never available.
        if (!TextUtils.isEmpty(mSdkName)) {
            String paySupport = ZGBaseConfigHelper.getInstance().getBaseInfo().getPaySupport();
            // Example: paySupport "A,B" and mSdkName "B" gives [A, B], which contains B, so the
            // result is true; split does not trim, so "A, B" would yield " B" and not match.
            boolean b1 = mSdkName.equals(ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault());
            boolean b2 = !TextUtils.isEmpty(paySupport) && Arrays.asList(paySupport.split(",")).contains(mSdkName);
            if (b1 || b2) {
                b = true;
            }
        }

        return b;
	}

	// 是不是自服务支付通道
    private boolean isCustomEgame(boolean is2nd) {
        // With is2nd true this reads mPayType2nd, which showPayTips creates before the dialog
        // button that leads to pay(true).
        SDKPayType sdkPayType = mPayType;
        if (is2nd) {
            sdkPayType = mPayType2nd;
        }
		// A pay type of exactly 420 makes showPayTips skip every dialog and launch the SDK
		// directly.
		if (sdkPayType.getPayType() == 420) {
			return true;
		}
		return false;
	}

	// 是否是mm支付
    private boolean isMMOfficial(boolean is2nd) {
		if(ZGSDKForLannoRia.getAppExtInfo().get("channel") ==null){
			return false;
		}
		String channelid = ZGSDKForLannoRia.getAppExtInfo().get("channel").toString();
		// The channel suffix is the text after the last dot, e.g. "x.0000000000" gives
		// "0000000000"; with no dot lastIndexOf is -1, so the whole id is used, and a trailing dot
		// leaves the suffix empty, which makes the result false.
		int start = channelid.lastIndexOf(".");
		String zzchannelid = "";
		if(start < channelid.length()-1){
			zzchannelid = channelid.substring(start+1);
		}
		String preSdkName = is2nd?mSdkName2nd:mSdkName;
		// 只有sdk是官方mm的，且zzchannel为固定格式
        boolean b2 = false;
        if (!TextUtils.isEmpty(preSdkName)) {
            b2 = preSdkName.equalsIgnoreCase("MM_SMS") ||preSdkName.equalsIgnoreCase("MM");

            if (!b2) {
                // Names that are not MM themselves still count when the SDK name adapter maps them
                // to MM or MM_SMS.
                String preSdkNameAlias = ZGBaseConfigHelper.getInstance().getSDKNameAdapter().get(preSdkName);
                if (!TextUtils.isEmpty(preSdkNameAlias) ) {
                    b2 = preSdkNameAlias.equalsIgnoreCase("MM_SMS") || preSdkNameAlias.equalsIgnoreCase("MM");
                }
            }
        }
        boolean  b3 = false;
		if(!TextUtils.isEmpty(zzchannelid)){
			if(zzchannelid.equals("0000000000") ||zzchannelid.equals("000000000000")){
				b3 = true;
			}
		}
        // The SDK-name test and the channel-suffix test must both pass.
        return b2 && b3;

	}

	// 是否不想要的渠道
    private boolean isSDKUnwanted(boolean is2nd) {
		// The nonzero tips-type test reads mPayType even for the second slot, while the other two
		// tests use the slot chosen by is2nd.
		if ((mPayType.getTipsType() != 0) && isSupportTips(is2nd) && !isMMOfficial(is2nd))
			return true;
        else
            return false;
	}

	// 是在不出现游戏支付弹框下，对支付渠道做出的新判断
    private boolean isSupportTips(boolean is2nd) {
        SDKPayType preMPayType;
        if(!is2nd) {
            preMPayType = mPayType;
        } else {
            preMPayType = mPayType2nd;
        }
		// The custom value is a comma-separated list of integers, e.g. "1,3" with tips type 3
		// returns true; an entry with spaces or letters makes Integer.parseInt throw
		// NumberFormatException.
		String tipsTypeCustom = ZGBaseConfigHelper.getInstance().getSDKConfig().getTipsTypeCustom(preMPayType.getPayType());
		if (!TextUtils.isEmpty(tipsTypeCustom)) {
			String[] split = tipsTypeCustom.split(",");
            for (int i = 0; i < split.length; i++) {
                if (preMPayType.getTipsType() == Integer.parseInt(split[i])) {
                    return true;
                }
            }
		}
		return false;
	}

    private void pay(final boolean is2nd) {
	    String preSdkName = is2nd?mSdkName2nd:mSdkName;
        SDKPayType preMPayType;
        if(!is2nd) {
            preMPayType = mPayType;
        } else {
            preMPayType = mPayType2nd;
        }

        // When the resolved SDK is unsupported, the slot switches to the default SDK and takes its
        // pay type from the dispatcher for that name.
        final boolean b1 = isAvailable();
        if (!b1) {
            // 调用默认支付
            preSdkName = ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault();
            ThirdSdkDispatcher thirdSdkDispatcher = new ThirdSdkDispatcher(preSdkName);
            preMPayType.setPayType(thirdSdkDispatcher.getType());
            if(!is2nd) {
                mSdkName = preSdkName;
            } else {
                mSdkName2nd = preSdkName;
            }
        }
        // The server is queried after a fallback, because the pay type has changed, or when no
        // payment id is known yet; otherwise the stored pay data is used as is.
        if ( !b1 || TextUtils.isEmpty(preMPayType.getPaymentId())) {

			// Final alias of the slot's own SDKPayType, so buildPay writes the server data into
			// the object the slot already holds.
			final SDKPayType payType = preMPayType;
            RequestApi api = new RequestApi();
            api.getPayInfo(mPayObject.getPayInfo(), preMPayType.getPayType(), new IRequestCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void onFinished(T data, JSONObject error) {
                    if (data == null) {
                        ZGLog.e("ZGPAY", "SDKPayHelper getPayInfo request getPayInfo onFinished  data is null");
                        mCallback.onFinished(ZGErrorCode.SDK_PAY_FAILURE, "pay info is null");
                        return;
                    } else {
                        ZGLog.i("ZGPAY", "SDKPayHelper getPayInfo request getPayInfo onFinished " + " data:" + data.toString());
                    }

                    // The cast expects getPayInfo to deliver an SDKPayInfo as data.
                    final SDKPayInfo sdkPayInfo = (SDKPayInfo) data;
                    int idVerify = sdkPayInfo.getIdVerify();
                    // Verification runs first. buildPay runs only on SUCCEED, so a mandatory check
                    // that is cancelled or fails reports its error code to mCallback instead.
                    SDKPayUtils.judgePayCondition(mContext, idVerify, null, new IPluginCallback() {
                        @Override
                        public void onFinished(ZGErrorCode errCode, String errMsg) {
                            if (errCode == ZGErrorCode.SUCCEED) {
                                buildPay(sdkPayInfo);
                            } else {
                                mCallback.onFinished(errCode, errMsg);
                            }
                        }
                    });

                }

                @Override
                public void onError(String errorMsg) {
                    ZGLog.e("ZGPAY", "SDKPayHelper getPayInfo request getPayInfo onError " + " error:" + errorMsg);
                    mCallback.onFinished(ZGErrorCode.SDK_PAY_FAILURE, errorMsg);
                }

                // Pay type and pay info are overwritten only when the server sends a nonzero or
                // non-null value; the remaining fields are always replaced, then the flow
                // continues in showPayTips.
                private void buildPay(SDKPayInfo payInfo) {
                    if (payInfo.getPayType() != 0) {
                        payType.setPayType(payInfo.getPayType());
                    }
                    if (payInfo.getPayInfo() != null) {
                        payType.setPayInfo(payInfo.getPayInfo());
                    }
                    payType.setConfirm(payInfo.isConfirm());
                    payType.setPaymentId(payInfo.getPaymentId());
                    payType.setTipsType(payInfo.getTipsType());
                    payType.setPayBtn(payInfo.getPayBtn());
                    payType.setPayByName(payInfo.getPayByName());
                    showPayTips(is2nd);
                }
            }, mContext, ZGProgressDialog.TextStyle.IsLoading);
        } else {
            showPayTips(is2nd);
        }
    }

    // 保存当前的道具信息到 sharedPreference
    private void saveProductInfo(Context context,String paymentId,int isOffline) {
        ZGLog.e("paylog", "isOffline："+isOffline);
        // Any isOffline value other than 1 turns offline mode off and drops the pending product
        // JSON.
        if (isOffline != 1) {
            ZGSDK.getInstance().setIsOffline(false);
            clearProductInfo(context);
        } else {
            ZGSDK.getInstance().setIsOffline(true);
            // 如果paymentId 或 context为空
            if (TextUtils.isEmpty(paymentId) || null == context) {
                clearProductInfo(context);
            } else {
                SharedPreferences sp = context.getSharedPreferences("ZG_PAY_PRODUCT_JSON", Context.MODE_PRIVATE);
                String value = sp.getString("zg_productJson", null);
                if (TextUtils.isEmpty(value)) {
                    clearProductInfo(context);
                } else {
                    ZGLog.e("paylog", "存储的道具信息："+value);
                    ZGSDK.getInstance().setPaymentId(paymentId);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.remove("zg_productJson");
                    edit.putString(paymentId, value);
                    edit.commit();
                }
            }
        }
    }

    /**
     * Order: notify the server of the pre-pay only when a network is connected, save the product
     * data, then hand the slot's pay info and payment id to the dispatcher for its SDK name.
     */
    private void show3rdSDK(boolean is2nd) {
        SDKPayType preMPayType;
        if(!is2nd) {
            preMPayType = mPayType;
        } else {
            preMPayType = mPayType2nd;
        }

        String preSdkName = is2nd?mSdkName2nd:mSdkName;
        // 预支付通知给后台
        if (AndroidUtils.isConnected(mContext)) {
            RequestApi requestApi = new RequestApi();
            int dataSign = preMPayType.getPayType();
            ZGPayInfo payInfo = mPayObject.getPayInfo();

            // The null callback means the notify result is not observed, so a failed notice does
            // not stop the payment.
            requestApi.notifyPayResult(payInfo, dataSign, preMPayType.getPaymentId(), ZGErrorCode.SDK_PAY.getCode(),
                    null);
        }
        // 保存道具信息
        saveProductInfo(ZGSDK.getInstance().getContext(),preMPayType.getPaymentId(), preMPayType.getIsOffline() );
        ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher(preSdkName);
        dispatcher.pay(mContext, mCallback, preMPayType.getPayInfo(), preMPayType.getPaymentId(), mPayObject);
    }

    // 根据配置直接调起支付或弹出支付框
    private void showPayTips(final boolean is2nd) {
        // A non-empty payByName from the server marks the third-party popup type on the pay object
        // and forces a direct launch below.
        boolean b1;
        if (TextUtils.isEmpty(mPayType.getPayByName())) {
            b1 = false;
        } else {
            b1 = true;
        }

        if (b1) {
            mPayObject.setThirdPopUpType(mPayType.getPayByName());
            mPayObject.getPayInfo().addExtraKV("third_popup_type", mPayType.getPayByName());
        }

        // Carrier display counts only on API levels above 11.
        boolean b2 = mPayType.isCarrirShow() && (Build.VERSION.SDK_INT > 11);
        isMMCheck = isMMOfficial(is2nd);

        Object object = mPayObject.getPayInfo().getExtra().get("personalized");
        boolean b3 = false;
        if (object != null) {
            // Boolean.valueOf gives true only for the text "true" in any case, so any other
            // personalized value keeps the game dialog off.
            b3 = Boolean.valueOf(object.toString());
        }
        // Branches are checked in order: direct launch if any listed condition holds; else the
        // selection dialog when pay selection is enabled and the pay type differs from the
        // default; else the game's own dialog when personalized and a custom UI exists; else the
        // platform dialog.
        if (isSDKUnwanted(is2nd) || mPayObject.isAfterFirstPay() || b1 || (!mPayType.isConfirm() && !isMMCheck) || isCustomEgame(is2nd) || b2) {
            show3rdSDK(is2nd);
        } else if (ZGBaseConfigHelper.getInstance().getBaseInfo().isPaySelect() && SDKPayUtils.isPaySelectNecessary(mPayObject.getPayInfo(), mPayType.getPayType())) {
            // The second button pays through the default SDK via pay(true); the first button
            // launches the primary slot via payAfterUi.
            mSdkName2nd = ZGBaseConfigHelper.getInstance().getBaseInfo().getPayDefault();
            mPayType2nd = new SDKPayType();
            mPayType2nd.setPayType(new ThirdSdkDispatcher(mSdkName2nd).getType());
            showTwoPayDialog("短信支付", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    payAfterUi();
                }
            }, SDKPayUtils.getButtonText(mSdkName2nd), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pay(true);
                }
            }, new IZGCallback() {

                @Override
                public void onFinished(String json) {
                    ZGLog.i("ZGPAY", "SDKPayHelper pay  showTwoPayDialog  onFinished:" + json);
                    // Finishing the dialog without choosing cancels the payment through the
                    // primary slot.
                    cacle3rdSDK(false);
                }

                @Override
                public void onError(ZGErrorCode errCode, String error) {
                    ZGLog.i("ZGPAY", "SDKPayHelper pay  showTwoPayDialog  onError ZGErrorCode:" + errCode + ";  data:"
                            + error);
                }
            });

            // Because isAfterFirstPay is now set, the showPayTips call reached from pay(true)
            // launches the SDK directly instead of opening this dialog again.
            mPayObject.setAfterFirstPay(true);
        } else if (!isMMCheck && b3 && mCustomPayUI != null) {
            // Stores this helper under the payment id in the map returned by getPayHelpers before
            // the game dialog opens.
            ZGSDKForLannoRia.getPayHelpers().put(mPayType.getPaymentId(), this);
            if (!is2nd) {
                showGameDialog(mPayType, mSdkName);
            } else {
                showGameDialog(mPayType, mSdkName2nd);
            }
        } else {
            showPlatDialog(mPayType, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    payAfterUi();
                }
            }, new IZGCallback() {

                @Override
                public void onFinished(String json) {
                    ZGLog.i("ZGPAY", "SDKPayHelper pay  showPlatDialog  onFinished:" + json);
                    cacle3rdSDK(false);
                }

                @Override
                public void onError(ZGErrorCode errCode, String error) {
                    ZGLog.i("ZGPAY", "SDKPayHelper pay  showPlatDialog onError ZGErrorCode:" + errCode + ";  data:" + error);
                }
            });
        }
    }

	// 调用第三方sdk的支付
	@Override
	public void payAfterUi() {
		// Launches only the primary slot; the second slot is launched through pay(true).
		show3rdSDK();
	}

    public void show3rdSDK() {
        show3rdSDK(false);
    }

    /**
     * Cancels through the dispatcher of the slot's SDK, passing the slot's pay info and payment
     * id.
     */
    public void cacle3rdSDK(boolean is2nd) {
        SDKPayType preMPayType;
        if(!is2nd) {
            preMPayType = mPayType;
        } else {
            preMPayType = mPayType2nd;
        }
        String preSdkName = is2nd?mSdkName2nd:mSdkName;
        ThirdSdkDispatcher dispatcher = new ThirdSdkDispatcher(preSdkName);
        dispatcher.pay2Cancle(mContext, mCallback, preMPayType.getPayInfo(), preMPayType.getPaymentId(),
                mPayObject.getPayInfo());
    }

    public SDKPayType getPayType() {

        return mPayType;
    }

	public void pay() {
        // The SDK name comes from the alias map keyed by pay type; a missing entry leaves it null,
        // so isAvailable is false and pay falls back to the default SDK.
        mSdkName = ZGBaseConfigHelper.getInstance().getSDKConfig().getPayTypeAlias().get(mPayType.getPayType());
		pay(false);
	}

}
