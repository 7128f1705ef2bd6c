/*
 * Base for payment flows that build the confirmation dialog shown before payment: price and
 * description text, the button label, tap-to-call phone links and colored spans. Subclasses choose
 * a pay type, call showPlatDialog, showTwoPayDialog or showGameDialog, and finish the payment in
 * payAfterUi. showGameDialog skips the dialog and passes a JSON description to an ICustomPayUI, if
 * one is set. Cancelling any dialog first calls the caller's IZGCallback with null and then
 * reports DIALOG_PAY_CANCEL through the plugin callback given to the constructor.
 */
package com.lannoria.platform.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.lannoria.common.view.ZGDialog;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.model.init.ZGSDKSwitchInfo;
import com.lannoria.platform.model.pay.SDKPayType;
import com.lannoria.platform.model.pay.SMSPayType;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.log.ZGLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayHelper {

	/**
	 * Receives the final pay result; onPayCancel uses it without a null check, so it must be set.
	 */
	protected IPluginCallback mCallback;
	protected Context mContext;
	protected ZGPayObject mPayObject;

	/**
	 * Set through setCustomPayUI; showGameDialog does nothing visible while this is null.
	 */
	protected ICustomPayUI mCustomPayUI;
	/**
	 * When true, buildPayBtn always uses the cy_dialog_button3 label and ignores the pay type and
	 * the SDK switch.
	 */
	protected boolean isMMCheck = false;

	/**
	 * Wraps the raw pay info in a new ZGPayObject; the other constructor takes one that already
	 * exists.
	 */
	protected PayHelper(Context context, ZGPayInfo info, IPluginCallback callback) {
		this.mContext = context;
		this.mPayObject = new ZGPayObject(info);
		this.mCallback = callback;
	}

	protected PayHelper(Context context, ZGPayObject payObject, IPluginCallback callback) {
		this.mContext = context;
		this.mPayObject = payObject;
		this.mCallback = callback;
	}

	public abstract void payAfterUi();

	/**
	 * Wires up cancellation: the caller's callback first gets null, then onPayCancel sends the
	 * cancel error code to the plugin callback.
	 */
	private DialogInterface.OnCancelListener buildOnCancelListener(final IZGCallback callback) {
		return new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onFinished(null);
				}
				onPayCancel();
			}
		};
	}

	/**
	 * Picks the button label. The && binds tighter than the ||, so the label is cy_dialog_button3
	 * when the type asks for payBtn 1, or when it leaves payBtn at 0 and the SDK switch has payBtn
	 * 1. Every other case gives cy_dialog_button1. For example, payBtn 0 with a null switch gives
	 * button1.
	 */
	private <T> String buildPayBtn(T payType) {
		String btnText = "";
		if (!isMMCheck) {
			int payBtn = 0;
			if (payType instanceof SMSPayType) {
				payBtn = ((SMSPayType) payType).getPayBtn();
			} else if (payType instanceof SDKPayType) {
				payBtn = ((SDKPayType) payType).getPayBtn();
			}
			ZGSDKSwitchInfo sdkSwtich = ZGBaseConfigHelper.getInstance().getSDKSwitch();
			if (payBtn == 0 && sdkSwtich != null && sdkSwtich.getPayBtn() == 1 || payBtn == 1) {
				btnText = mContext.getString(R.string.cy_dialog_button3);
			} else if (payBtn == 2) {
				btnText = mContext.getString(R.string.cy_dialog_button1);
			} else {
				btnText = mContext.getString(R.string.cy_dialog_button1);
			}
		} else {
			btnText = mContext.getString(R.string.cy_dialog_button3);
		}

		return btnText;
	}

	/**
	 * Shows the dialog and returns it. Only SDK tips (tipsType 2) shown with the button3 label get
	 * the enlarged, colored price segment.
	 */
	private <T> AlertDialog buildPayDialog(T payType, int tipsType, SpannableStringBuilder message, CharSequence content,
			android.view.View.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		String btnText = buildPayBtn(payType);
		if (tipsType == 2) {
			if (btnText.equals(mContext.getString(R.string.cy_dialog_button3))) {
				setSDKPayPriceSize(message);
			}
		}
		AlertDialog dialog = new ZGDialog.Builder(mContext).setMessage(message).setNeutralButton(btnText, listener)
				.setOnCancelListener(cancelListener)
				.showStyle(ZGBaseConfigHelper.getInstance().getBaseInfo().getDialogStyle());
		return dialog;
	}

	/**
	 * Builds the message: the optional extra "note" text comes first, then a format string chosen
	 * by type. Type 1 is SMS and shows noteMms. Type 2 is SDK and shows the service phone. Type 3
	 * is an exchange, with the price scaled by 100 and the coin amount shown. The string later
	 * made a tel: link is the 12 characters starting at "400-" for type 1, or the service phone
	 * otherwise.
	 */
	private SpannableStringBuilder buildPayTips(int type, String noteMms) {
		String gameName = "";
		Object note = mPayObject.getPayInfo().getExtra().get("note");
		StringBuilder builder = new StringBuilder();
		if (note != null) {
			gameName = note.toString();
		}
		if (!TextUtils.isEmpty(gameName)) {
			builder.append(gameName);
		}
		String goodsDesc = mPayObject.getPayInfo().getGoodsdesc();
		String price = formatPrice(Double.valueOf(mPayObject.getPayInfo().getPrice()));
		String noteFilterMms = "";
		String servicePhone = ZGBaseConfigHelper.getInstance().getBaseInfo().getCustomerServiceTelephone();
		String tips = null;
		switch (type) {
		case 1:
			try {
				// If "400-" is missing, indexOf gives -1 and substring throws, as it does when
				// noteMms is null; the catch then leaves no phone link.
				noteFilterMms = noteMms.substring(noteMms.indexOf("400-"), noteMms.indexOf("400-") + 12);
			} catch (Exception e) {
				noteFilterMms = "";
			}
			tips = String.format(mContext.getString(R.string.cy_sms_pay_tips), goodsDesc, price, noteMms);
			break;
		case 2:
			tips = String.format(mContext.getString(R.string.cy_sdk_pay_tips), goodsDesc, price, servicePhone);
			noteFilterMms = servicePhone;
			break;
		case 3:
			// Example: a price of "6" becomes 600.0, which formatPrice turns into "600".
			price = formatPrice(100 * Double.valueOf(mPayObject.getPayInfo().getPrice()));
			tips = String.format(mContext.getString(R.string.cy_exchange_tips), goodsDesc, price, servicePhone,
					noteMms);
			noteFilterMms = servicePhone;
			break;
		default:
			tips = null;
			noteFilterMms = "";
			break;
		}
		builder.append(tips);
		tips = builder.toString();
		SpannableStringBuilder builder2 = buildSpanTips(tips, noteFilterMms, goodsDesc);
		return builder2;
	}

	/**
	 * Links the first occurrence of the phone text to a dialer URI with the dashes removed, so
	 * "400-123-4567" becomes "tel:4001234567". It also colors the first occurrence of the goods
	 * description, in a color that depends on the dialog style.
	 */
	private SpannableStringBuilder buildSpanTips(String tips, String noteMms, String gameName) {
		SpannableStringBuilder builder = new SpannableStringBuilder(tips);
		setSpan(builder, tips, noteMms, new URLSpan("tel:" + noteMms.replace("-", "")));
		int dialogStyle = ZGBaseConfigHelper.getInstance().getBaseInfo().getDialogStyle();
		String color = dialogStyle != 0 ? "#ffe59206" : "#ff5bb60b";
		setSpan(builder, tips, gameName, new ForegroundColorSpan(Color.parseColor(color)));
		return builder;
	}

	@SuppressLint("DefaultLocale")
	private String formatPrice(double price) {
		String value = String.format("%.2f", price);
		// strip trailing zeros of the fraction and a dangling decimal point
		while (((value.indexOf(".") > -1 || value.indexOf(",") > -1) && value.endsWith("0")) || value.endsWith(".")
				|| value.endsWith(",")) {
			// Trims trailing fraction zeros and then the separator. For example, "6.50" becomes
			// "6.5", and "10.00" goes to "10.0", then "10.", then "10". The loop stops there
			// because no separator is left to protect the integer zero.
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Enlarges and colors the span that runs from just after the cy_pay_desc_start text to the end
	 * of the next cy_pay_desc_end text. Failures are swallowed so the dialog still shows without
	 * styling.
	 */
	private void setSDKPayPriceSize(SpannableStringBuilder builder) {
		try {
			String tipsText = builder.toString();
			String start = mContext.getString(R.string.cy_pay_desc_start);
			String end = mContext.getString(R.string.cy_pay_desc_end);
			int payDesStartIndex = tipsText.indexOf(start);
			int startIndex = payDesStartIndex + start.length();
			int endIndex = tipsText.indexOf(end, startIndex);
			int realEndIndex = endIndex + end.length();
			if (realEndIndex > startIndex && startIndex > 0) {
				// Size 25 is in density-independent pixels (true flag); 33 is
				// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
				builder.setSpan(new AbsoluteSizeSpan(25, true), startIndex, realEndIndex, 33);
				String color = ZGBaseConfigHelper.getInstance().getBaseInfo().getDialogStyle() != 0 ? "#ffe59206"
						: "#ff5bb60b";
				builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, realEndIndex, 33);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Spans only the first match; an empty or absent replace text leaves the builder unchanged.
	 */
	private void setSpan(SpannableStringBuilder builder, String tips, String replace, Object span) {
		if (!TextUtils.isEmpty(replace) && tips.indexOf(replace) > -1) {
			builder.setSpan(span, tips.indexOf(replace), tips.indexOf(replace) + replace.length(), 33);
		}
	}

	public ZGPayInfo getPayInfo() {
		return mPayObject.getPayInfo();
	}

	public ZGPayObject getPayObject() {
		return this.mPayObject;
	}

	public void onPayCancel() {
		ZGLog.i("ZGPAY", "PayHelper onPayCancel ");
		this.mCallback.onFinished(ZGErrorCode.DIALOG_PAY_CANCEL, null);
	}

	protected void setCustomPayUI(ICustomPayUI ui) {
		mCustomPayUI = ui;
	}

	/**
	 * Sends the pay-type details to the custom UI rather than showing a dialog. putOpt drops null
	 * values, so keys such as recommendPay (set only for SDKPayType) or descr1 are simply absent.
	 */
	protected <T> void showGameDialog(T payType, String callbackMethdoName) {
		JSONObject jo;
		try {
			jo = new JSONObject();
			String paymentId = null;
			String txt = null;
			Spanned htmlMsg = null;
			int payType2 = 0;
			String recommendPay = null;
			int payBtn = 0;
			if (payType instanceof SDKPayType) {
				SDKPayType sdkPayType = (SDKPayType) payType;
				payType2 = sdkPayType.getPayType();
				paymentId = sdkPayType.getPaymentId();
				txt = sdkPayType.getXmsg();
				String msg = TextUtils.isEmpty(sdkPayType.getHtmlMsg()) ? null : sdkPayType.getHtmlMsg();
				htmlMsg = msg == null ? null : Html.fromHtml(msg);
				JSONObject payInfo = sdkPayType.getPayInfo();
				recommendPay = payInfo == null ? null : payInfo.optString("recommendPay");
				payBtn = sdkPayType.getPayBtn();
			} else if (payType instanceof SMSPayType) {
				SMSPayType sdkPayType = (SMSPayType) payType;
				payType2 = sdkPayType.getPayType();
				paymentId = sdkPayType.getPaymentId();
				txt = sdkPayType.getXmsg();
				String msg = TextUtils.isEmpty(sdkPayType.getHtmlMsg()) ? null : sdkPayType.getHtmlMsg();
				htmlMsg = msg == null ? null : Html.fromHtml(msg);
				payBtn = sdkPayType.getPayBtn();
			}
			jo.put("payType", payType2);
			jo.putOpt("payTypeName", callbackMethdoName);
			jo.putOpt("descr", txt);
			jo.putOpt("descr1", htmlMsg);
			jo.putOpt("recommendPay", recommendPay);
			jo.putOpt("payBtn", payBtn);
			if (mCustomPayUI != null) {
				mCustomPayUI.onShow(paymentId, jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses a dialog from the runtime type of payType: SMS tips, SDK tips or a server-supplied
	 * tip, or a coin exchange for ZGUserInfo. Any other type shows nothing.
	 */
	protected <T> void showPlatDialog(T payType, android.view.View.OnClickListener listener, IZGCallback callback) {
		if (payType instanceof SMSPayType) {
			String noteMsgFilter = ((SMSPayType) payType).getMsg();
			if (!TextUtils.isEmpty(noteMsgFilter)) {
				// Turns ASCII commas into full-width commas before the text goes into the tips.
				noteMsgFilter = noteMsgFilter.replaceAll(",", "，");
			}
			buildPayDialog(payType, 1, buildPayTips(1, noteMsgFilter), null, listener,
					buildOnCancelListener(callback));
		} else if (payType instanceof SDKPayType) {
			String payTip = ((SDKPayType) payType).getPayTip();
			if (!TextUtils.isEmpty(payTip)) {
				SpannableStringBuilder builder = new SpannableStringBuilder(payTip);
				// tipsType 4 skips the price styling. The undecoded payTip is only a placeholder
				// message, and the content panel's text is then replaced with the Base64-decoded
				// HTML.
				AlertDialog cyDialog = buildPayDialog(payType, 4, builder, null, listener,
						buildOnCancelListener(callback));
				TextView text = (TextView) cyDialog.findViewById(R.id.contentPanel);
				String notes = new String(Base64.decode(payTip, Base64.DEFAULT));
				text.setText(Html.fromHtml(notes));
			} else {
				buildPayDialog(payType, 2, buildPayTips(2, null), null, listener, buildOnCancelListener(callback));
			}
		} else if (payType instanceof ZGUserInfo) {
			String cash = formatPrice(((ZGUserInfo) payType).getPlatCoin());
			buildPayDialog(payType, 3, buildPayTips(3, cash), null, listener, buildOnCancelListener(callback));
		}
	}

	/**
	 * Two-button form of the SDK tips dialog, shown through showGame instead of the style-based
	 * showStyle used by buildPayDialog.
	 */
	protected void showTwoPayDialog(CharSequence PositiveTxt, android.view.View.OnClickListener positiveListener,
			CharSequence NegativeTxt, android.view.View.OnClickListener negativeListener, IZGCallback callback) {
		new ZGDialog.Builder(mContext).setMessage(buildPayTips(2, null))
				.setPositiveButton(PositiveTxt, positiveListener).setNegativeButton(NegativeTxt, negativeListener)
				.setOnCancelListener(buildOnCancelListener(callback)).showGame();
	}

}
