/*
 * Forwards each SDK plugin call by reflection to the class that ThirdSdkReflect.getSDKClass
 * resolves from the SDK name given at construction. The call goes through the public invoke and
 * then ThirdSdkReflect.invoke1, which fetches that class's getInstance(String) singleton. Failures
 * caught there (unknown name, missing method, exceptions thrown by the SDK) come back as null, so
 * each getter swaps null for a fixed default instead. pay is the only method with its own logic:
 * for some SMS payment SDKs it may answer with a failure instead of forwarding, depending on a
 * config switch, the OS level, the device maker and a stored counter.
 */
package com.lannoria.plugin.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.define.CarrierType;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.zgsdk.IApplication;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGPlayerInfo;

import org.json.JSONObject;

public class ThirdSdkDispatcher implements IPlugin, IApplication {

	/**
	 * Used both to resolve the target class and, in pay, to pick out SMS payment SDKs; it is
	 * passed unchanged to the target's getInstance(String), even when the config adapter maps it
	 * to another class.
	 */
	String mSdkName;
	
	public ThirdSdkDispatcher(String sdkName) {
		this.mSdkName = sdkName;
	}
	
	/**
	 * Null types and null arguments select the no-argument overload of the target method.
	 */
	private Object invoke(String methodName) {
		return invoke(methodName, null, null);
	}
	
	/**
	 * Looks up methodName(Context, IPluginCallback); the declared parameter types of the target
	 * must match these exactly for getMethod to find it.
	 */
	private Object invoke1(String methodName, Context activity, IPluginCallback callback) {
		return invoke(methodName, new Class[]{Context.class, IPluginCallback.class}, new Object[]{activity, callback});
	}
	
	private Object invoke2(String methodName, Context activity, IPluginCallback callback, JSONObject params) {
		return invoke(methodName, new Class[]{Context.class, IPluginCallback.class, JSONObject.class}, new Object[]{activity, callback, params});
	}
	
	public int getType() {
		Object object = invoke("getType");
		// Reflection boxes an int result to Integer, so the target must return int or Integer;
		// null, from any caught failure, gives 0.
		return object == null ? 0 : (Integer)object;
	}
	
	public int getPaymentIdLength() {
		Object object = invoke("getPaymentIdLength");
		return object == null ? 0 : (Integer)object;
	}
	
	public String getTipsType() {
		Object object = invoke("getTipsType");
		return object == null ? null : (String)object;
	}
	
	public CarrierType getCarrier() {
		Object object = invoke("getCarrier");
		return object == null ? null : (CarrierType) object;
	}

	public int getMaxSDKVersion() {
		Object object = invoke("getMaxSDKVersion");
		// Falls back to 99 rather than 0 when the call fails.
		return object == null ? 99 : (Integer)object;
	}

	public String getSdkSupportAccountSwitch() {
		// The method looked up is getSupportAccountSwitch, not getSdkSupportAccountSwitch; a
		// failed call yields "1".
		Object object = invoke("getSupportAccountSwitch");
		return object == null ? "1" : (String) object;
	}

	public String getSdkLocalVersion() {
		Object object = invoke("getSdkLocalVersion");
		return object == null ? null : (String) object;
	}
	@Override
	public void init(Context activity, IPluginCallback callback, JSONObject params) {
		// Only context and callback are passed, so the target's init must take (Context,
		// IPluginCallback); params is not forwarded.
		invoke1("init", activity, callback);
	}

	@Override
	public void initApp(Application application) {
		invoke("initApp", new Class[]{Application.class}, new Object[]{application});
	}

    public boolean isPayOnline() {
        Object object = invoke("isPayOnline");
        // Null gives the default true here, so a missing method counts as online payment.
        return object == null ? true : (Boolean) object;
    }

	@Override
	public void login(Context activity, IPluginCallback callback, JSONObject customData) {
		invoke2("login", activity, callback, customData);
	}

	@Override
	public void logout(Context activity, IPluginCallback callback) {
		invoke1("logout", activity, callback);
	}

	@Override
	public void switchAccount(Context activity, IPluginCallback callback) {
		invoke1("switchAccount", activity, callback);
	}

	@Override
	public int checkBindState(Context activity, IPluginCallback callback, JSONObject optional) {
		Object object = invoke2("checkBindState", activity, callback, optional);
		return object == null ? 0 : (Integer)object;
	}

	@Override
	public void bind(Context activity, IPluginCallback callback, JSONObject optional) {
		invoke2("bind", activity, callback, optional);
	}

	@Override
	public boolean exit(Context activity, boolean serverExitDialog) {
		// boolean.class names the primitive parameter type, and Method.invoke unboxes the Boolean
		// in the argument array; a failed call returns false.
		Object object = invoke("exit", new Class[]{Context.class, boolean.class}, new Object[]{activity, serverExitDialog});
		return object == null ? false :(Boolean) object;
	}

    public int isSupportVerify() {
        Object object = invoke("isSupportVerify");
        return object == null ? 0 : (Integer) object;
    }

    public void verifyAccount(int verifySource, JSONObject jsonObject, IVerifyListener verifyListener) {
        // int.class must match a primitive int parameter; a target declared with Integer would not
        // be found.
        invoke("verifyAccount", new Class[]{int.class, JSONObject.class, IVerifyListener.class}, new Object[]{verifySource, jsonObject, verifyListener});
    }

    public void submitPlayerInfo(ZGPlayerInfo playerInfo, IPluginCallback callback) {
        invoke("submitPlayerInfo", new Class[]{ZGPlayerInfo.class, IPluginCallback.class}, new Object[]{playerInfo, callback});
    }

    public void showRealNameDialog(Context context, IPluginCallback callback) {
        invoke("showRealNameDialog", new Class[]{Context.class, IPluginCallback.class}, new Object[]{context, callback});
    }

    /**
     * Public so callers can reach target methods that have no wrapper here; if exactly one of
     * paramTypes or params is null, ThirdSdkReflect.invoke1 returns null without calling anything.
     */
    public Object invoke(String methodName, Class<?>[] paramTypes, Object[] params) {
        return ThirdSdkReflect.invoke1(mSdkName, methodName, paramTypes, params);
    }

    @Override
	public void pay(Context activity, IPluginCallback callback, JSONObject customData, String transaction, ZGPayObject payInfo) {
		Object[] params = new Object[]{activity, callback, customData, transaction, payInfo};
		Class[] classes = new Class[]{Context.class, IPluginCallback.class, JSONObject.class, String.class, ZGPayObject.class};
        // Only the value 1 enables the check below; any other value forwards the payment
        // unchanged.
        int PayBySmsShowPermissionDialog = ZGBaseConfigHelper.getInstance().getSDKSwitch()
                .getPayBySmsShowPermissionDialog();
        // SMS-based payment SDKs may need the permission dialog before paying
        if ((mSdkName.equals("AND_GAME") || mSdkName.equals("MM_SMS") || mSdkName.equals("EGAME_SMS") || mSdkName.equals("UNI_PAY") || mSdkName.equals("MM_WX")|| mSdkName.equals("MM_YASUO"))
                && Build.VERSION.SDK_INT >= 23 && PayBySmsShowPermissionDialog == 1) {
            // On vivo devices the counter is skipped and pay is always forwarded.
            if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                SharedPreferences ZGGotoPermission3 = activity.getSharedPreferences("ZGGotoPermissionView",
                        Context.MODE_PRIVATE);
                // A missing preference reads as 0, which forwards the payment.
                int number = ZGGotoPermission3.getInt("numberShowPermissionDialog", 0);
                if (number <= 0) {
                    invoke("pay", classes, params);
                } else {
                    // With a positive counter, pay is not forwarded and the callback gets
                    // SDK_PAY_FAILURE. All three permission-dialog switches are cleared and event
                    // 7003 is reported.
                    ZGBaseConfigHelper.getInstance().getSDKSwitch().setPayBySmsShowPermissionDialog(0);
                    ZGBaseConfigHelper.getInstance().getSDKSwitch().setLoginShowPermissionDialog(0);
                    ZGBaseConfigHelper.getInstance().getSDKSwitch().setBackShowPermissionDialog(0);
                    ReportConstant.reportData(7, 7003, "");
                    callback.onFinished(ZGErrorCode.SDK_PAY_FAILURE, null);
                }
            } else {
                invoke("pay", classes, params);
            }
        } else {
            invoke("pay", classes, params);
        }
	}
    /**
     * Takes ZGPayInfo rather than ZGPayObject, so the target needs a pay2Cancle overload with
     * exactly these five parameter types.
     */
    public void pay2Cancle(Context activity, IPluginCallback callback, JSONObject customData, String transaction, ZGPayInfo payInfo) {
        Object[] params = new Object[]{activity, callback, customData, transaction, payInfo};
        Class[] classes = new Class[]{Context.class, IPluginCallback.class, JSONObject.class, String.class, ZGPayInfo.class};
        invoke("pay2Cancle", classes, params);
    }

}
