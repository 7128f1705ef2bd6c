/*
 * Runs a payment-method chooser in an AlertDialog and wraps the real-name verification dialog.
 * show picks a layout from the response's skin and the screen orientation, fills in
 * customer-service contacts, product name and price, and lists the pay items. Choosing an item
 * calls payByType, which hands the payment to SDKPayHelper, a WebPayDialog, or an SMS info request
 * followed by a plugin call. All results come back through one callback. Success and H5 time-out
 * close the dialog and restore orientation, H5 dialog dismissal is forwarded, and any other result
 * is recorded in lastCode and lastMessage for the close button or a cancel to report.
 */
package com.lannoria.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.common.view.ZGVerifyDialog;
import com.lannoria.platform.model.pay.SDKPayType;
import com.lannoria.platform.model.pay.SMSPayInfo;
import com.lannoria.platform.model.pay.SMSPayType;
import com.lannoria.platform.pay.SDKPayHelper;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.IVerifyListener;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkCallback;
import com.lannoria.sdk.WebPayDialog;
import com.lannoria.sdk.LannoRiaErrorCode;
import com.lannoria.sdk.common.LannoRiaConfig;
import com.lannoria.sdk.pay.PayCenterAdapter;
import com.lannoria.sdk.pay.PayItem;
import com.lannoria.sdk.pay.PayListResponse;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.web.ZenRequestId;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.service.RequestUtils;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayCenterDialog {

    /**
     * Last other result from a payment attempt; while null, closing reports PAY_CANCEL.
     */
    private ZGErrorCode lastCode;
    private String lastMessage;
    /**
     * Requested orientation of the calling activity, captured in show and read by
     * restoreOrientation.
     */
    private int savedOrientation;
    /**
     * Read when the instance is created; show copes with a null config by hiding the QQ entry.
     */
    private LannoRiaConfig config = SdkManager.getInstance().getConfig();

    /**
     * 设置竖屏
     */
    private void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 根据类型支付
     */
    private void payByType(final Context activity, final IPluginCallback callback, ZGPayObject payObject, PayItem payItem) {
        // With no item the user only sees a toast and no result reaches the callback, so the
        // chooser stays open.
        if (null == payItem) {
            showToast(activity, activity.getString(R.string.cysdk_pay_params_no_userful));
            return;
        }

        final ZGPayInfo payInfo = payObject.getPayInfo();
        final String payFunc = payItem.getPayFunc();
        final int payType = payItem.getPayType();
        // A fresh pay object is built from the original's pay info and tagged with the payCenter
        // form; the original payObject contributes nothing else.
        final ZGPayObject centerPayObject = new ZGPayObject(payInfo);
        centerPayObject.setPayForm("payCenter");
        // Switching on a String throws NullPointerException for a null payFunc, and any value
        // other than the three cases does nothing.
        switch (payFunc) {
            case "sdk": {
                centerPayObject.setAfterFirstPay(true);
                SDKPayType sdkPayType = new SDKPayType();
                sdkPayType.setPayType(payType);
                new SDKPayHelper(activity, centerPayObject, new IPluginCallback() {
                    @Override
                    public void onFinished(ZGErrorCode code, String msg) {
                        // The SDK helper's result is forwarded unchanged to the callback built in
                        // show.
                        callback.onFinished(code, msg);
                    }
                }, sdkPayType).pay();
                break;
            }

            case "web": {
                Map<String, Object> extras = new HashMap<>();
                // The chosen pay type reaches the web page as the selectPayType extra appended
                // with the pay info; WebPayDialog reports straight to the callback.
                extras.put("selectPayType", payType);
                String payUrl = RequestUtils.appendPayInfoToUrl(ZenRequestId.GOTO_WEB_PAY.getUrl(), extras, payInfo);
                ZGLog.e("", "url: " + payUrl);
                // 网页支付
                WebPayDialog webPayDialog = new WebPayDialog(activity, payUrl, payInfo, callback);
                webPayDialog.show();
                break;
            }
            case "sms": {
                // 短信支付，带界面
                new RequestApi().getSMSPayInfo(payInfo, payType, new IRequestCallback() {
                    @Override
                    public <T> void onFinished(T t, JSONObject json) {
                        // Only an SMSPayInfo result continues; it becomes a one-element SMSPayType
                        // carrying the pay type and payment id.
                        if (t instanceof SMSPayInfo) {
                            SMSPayInfo smsPayInfo = (SMSPayInfo) t;
                            List<SMSPayInfo> list = new ArrayList<>(1);
                            list.add(smsPayInfo);
                            SMSPayType smsPayType = new SMSPayType();
                            smsPayType.setPayType(payType);
                            smsPayType.setPayInfos(list);
                            smsPayType.setPaymentId(smsPayInfo.getPaymentId());

                            // payAfterUi is looked up by these parameter types, so they must match
                            // that method's signature and keep the same order as objs.
                            Class<?>[] paramTypes = new Class[]{Context.class, ZGPayObject.class, IPluginCallback.class, SMSPayType.class};
                            Object[] objs = new Object[]{activity, centerPayObject, callback, smsPayType};
                            new ThirdSdkDispatcher("").invoke("payAfterUi", paramTypes, objs);
                        }
                    }

                    @Override
                    public void onError(String s) {

                    }
                }, activity, activity.getString(R.string.cysdk_loading_please_waite));
            }
        }
    }

    /**
     * 吐司
     */
    private void showToast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void restoreOrientation(Activity activity) {
        // Only SENSOR_LANDSCAPE is restored as saved; any other saved value, such as UNSPECIFIED
        // or PORTRAIT, becomes plain LANDSCAPE. It is called only when show forced portrait from a
        // landscape screen.
        if (savedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private String serviceTel = "";
    private Object closeMessage = "Close payment center";

    public void show(final Activity activity, final IPluginCallback callback, final ZGPayInfo info,
                     final PayListResponse payList, final ZGPayObject payObject) {
        // The dialog is shown before setContentView because AlertDialog installs its own content
        // when first shown, which would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(activity).show();
        int orientation = activity.getResources().getConfiguration().orientation;
        // 记录调用activity本来的模式
        savedOrientation = activity.getRequestedOrientation();

        // Rotation is undone later only when this call forces portrait: skin 1 on a landscape
        // screen gives true, while skin 1 already in portrait, or any other skin, gives false.
        final boolean needRestoreAfterCallback = payList.getSkin() == 1 && orientation == Configuration.ORIENTATION_LANDSCAPE;

        // 1. 加载布局
        switch (payList.getSkin()) {
            case 1: {
                // 强制旋转竖屏
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setPortrait(activity);
                }
                // 加载竖版布局
                dialog.setContentView(R.layout.cy_dialog_pay_center_portrait);
                // 铺满窗口
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attr = window.getAttributes();
                // MATCH_PARENT sizes and zero decor padding make the portrait layout fill the
                // screen instead of the default dialog frame.
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attr);
                window.getDecorView().setPadding(0, 0, 0, 0);
                break;
            }

            case 2:
                dialog.setContentView(R.layout.cy_dialog_pay_center);
                break;

            default: {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    dialog.setContentView(R.layout.cy_dialog_pay_center);
                } else {
                    dialog.setContentView(R.layout.cy_dialog_pay_center_portrait);

                    // 铺满窗口
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attr = window.getAttributes();
                    attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    window.setAttributes(attr);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                }
            }
        }

        // 2. 绑定数据
        int linkColor = Color.parseColor("");
        ForegroundColorSpan blue = new ForegroundColorSpan(linkColor);
        // 绑定客服qq, 点击自动复制
        // 绑定客服电话
        if (config != null) {
            serviceTel = config.getCustomerServiceTelephone();
        }
        SpannableStringBuilder telSpanClick = new SpannableStringBuilder(serviceTel);
        // Dashes are stripped only from the link target, not from the displayed number;
        // LinkMovementMethod makes the URLSpan respond to taps.
        telSpanClick.setSpan(new URLSpan("" + serviceTel.replace("-", "")), 0, telSpanClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        telSpanClick.setSpan(blue, 0, telSpanClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final TextView tvTel = (TextView) dialog.findViewById(R.id.tvServiceTel);
        tvTel.setMovementMethod(LinkMovementMethod.getInstance());
        tvTel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTel.setText(telSpanClick);

        if(config == null) {
            ((TextView) dialog.findViewById(R.id.tvServiceQQ)).setVisibility(View.INVISIBLE);
        } else {
            final String qq = config.getCustomerServiceQQ();
            SpannableStringBuilder qqSpanClick = new SpannableStringBuilder(qq);
            qqSpanClick.setSpan(blue, 0, qqSpanClick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tvQQ = (TextView) dialog.findViewById(R.id.tvServiceQQ);
            tvQQ.setMovementMethod(LinkMovementMethod.getInstance());
            tvQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvQQ.setText(qqSpanClick);
            tvQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap copies the number to the clipboard, opens QQ through AndroidUtils and
                    // confirms with a toast.
                    AndroidUtils.setPrimaryClip(activity, qq);
                    AndroidUtils.gotoQQ(activity);
                    showToast(activity, activity.getString(R.string.cysdk_customer_service_qq_copy));
                }
            });
        }

        // 绑定充值信息
        ((TextView) dialog.findViewById(R.id.tvProductName)).setText(info.getGoodsname());
        ((TextView) dialog.findViewById(R.id.tvPrice)).setText(info.getPrice() + "");

        // 支付列表数据绑定
        if (payList.getList() != null) {
            // Without a list no adapter is bound, so no pay items appear but the dialog can still
            // be closed.
            final PayCenterAdapter adapter = new PayCenterAdapter(activity, payList.getList());

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final PayItem payItem = adapter.getPayItem(position);

                    payByType(activity, new IPluginCallback() {
                        @Override
                        public void onFinished(ZGErrorCode code, String msg) {
                            switch (code) {
                                case SUCCEED:
                                    // dismiss does not fire the cancel listener below, so a
                                    // success is reported only once, here.
                                    dialog.dismiss();
                                    // 恢复
                                    if (needRestoreAfterCallback) {
                                        restoreOrientation(activity);
                                    }
                                    callback.onFinished(code, msg);
                                    break;
                                // After an H5 time-out the dialog is closed only if still showing,
                                // then orientation is restored and the result forwarded.
                                case H5_PAY_USE_TIME:
                                    if(dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    if(needRestoreAfterCallback) {
                                        restoreOrientation(activity);
                                    }
                                    callback.onFinished(code, msg);
                                    break;
                                case H5_PAY_DIALOG_DISMISS:
                                    // H5 dialog dismissal is forwarded while the chooser stays
                                    // open in its current orientation, so another method can be
                                    // picked.
                                    callback.onFinished(code, msg);
                                    break;
                                default:
                                    // 记录结果, 关闭支付界面时回调
                                    lastCode = code;
                                    lastMessage = msg;
                                    break;
                            }
                        }
                    }, payObject, payItem);
                }
            };

            // 4. 绑定事件
            switch (payList.getSkin()) {
                // This switch mirrors the layout switch above, binding lvPayContent with the
                // portrait layout and gvPayContent with the landscape one, so the two must change
                // together.
                case 1: {
                    ListView listView = (ListView) dialog.findViewById(R.id.lvPayContent);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(itemClickListener);
                    break;
                }

                case 2: {
                    GridView gridView = (GridView) dialog.findViewById(R.id.gvPayContent);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(itemClickListener);
                    break;
                }

                default: {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        GridView gridView = (GridView) dialog.findViewById(R.id.gvPayContent);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(itemClickListener);
                    } else {
                        ListView listView = (ListView) dialog.findViewById(R.id.lvPayContent);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(itemClickListener);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        // 关闭支付界面(并回调)
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivFinish);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // 恢复
                if (needRestoreAfterCallback) {
                    restoreOrientation(activity);
                }

                // Reports the last recorded result, or PAY_CANCEL with a null message when no
                // attempt recorded one.
                callback.onFinished(lastCode != null ? lastCode : ZGErrorCode.PAY_CANCEL, lastMessage);
            }
        });

        // 按物理键关闭支付界面(并回调)
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Covers the back key and any other cancel of the dialog, with the same restore
                // and report as the close button.
                dialog.dismiss();

                // 恢复
                if (needRestoreAfterCallback) {
                    restoreOrientation(activity);
                }

                callback.onFinished(lastCode != null ? lastCode : ZGErrorCode.PAY_CANCEL, lastMessage);
            }
        });
    }

    /**
     * 实名认证
     */
    public void verifyRealName(Activity activity, final SdkCallback callback) {
        ZGVerifyDialog dialog = new ZGVerifyDialog();
        // Each verification outcome maps onto SdkCallback: cancel to onCancel, failure to
        // onFailure with NO_SUPPORT, and success to onSuccess with null, dropping the result code
        // and data.
        dialog.showRealNameDialog(activity, config.getIdVerify(), new IVerifyListener() {
            @Override
            public void verifyCancel(String msg) {
                callback.onCancel(msg);
            }

            @Override
            public void verifyFailure(String msg) {
                callback.onFailure(LannoRiaErrorCode.NO_SUPPORT, msg);
            }

            @Override
            public void verifySuccess(int result, JSONObject data) {
                callback.onSuccess(null);
            }
        });
    }

}
