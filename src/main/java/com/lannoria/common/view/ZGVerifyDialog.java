/*
 * Collects a user's real name and 18-character ID number in a full-screen dialog and sends them to
 * the server as the idVerify field of updateUserInfo. The idVerify mode passed in decides whether
 * the user can back out. Modes 0 and 1 report a cancel through the IVerifyListener, while mode 2
 * lets the user leave only when ext marks the call as part of a payment. A successful submit marks
 * the SDK user as verified, so later calls succeed at once, and a server reply with ret 1017 opens
 * a second, blocking dialog.
 */
package com.lannoria.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.plugin.sdk.IVerifyListener;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.R;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;
import com.melrevo.utils.AndroidUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ZGVerifyDialog {

    /**
     * Accepts 17 digits followed by a digit or X/x. It then reads chars 6-9 as the year, 10-11 as
     * the month and 12-13 as the day. A year of 1990, month 03 and day 07 passes, while a year of
     * 1900 or a month of 13 fails. The day is checked only as 1 to 31, independent of the month.
     */
    private boolean isIdCard(String idCard) {
        boolean matches = Pattern.compile("^[0-9]{17}[0-9Xx]$").matcher(idCard).matches();
        if (matches) {
            int year = Integer.valueOf(idCard.substring(6, 10));
            int month = Integer.valueOf(idCard.substring(10, 12));
            int day = Integer.valueOf(idCard.substring(12, 14));

            if (year > 1900 && month > 0 && month <= 12 && day > 0 && day <= 31) {
                matches = true;
            } else {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * 身份证号码错误次数过多dialog
     */
    private void showRealNameErrorMore(final Activity activity, final int idVerify, boolean isPay) {
        // Shown when the server answers with ret 1017. It cannot be cancelled, and its only exit
        // is the cancel text, which in mode 2 outside a payment also shows the no-game toast
        // before closing.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        final AlertDialog finaldialog = dialog;
        // show() comes before setContentView because an AlertDialog installs its own content when
        // it is created, and setting the layout afterwards replaces it.
        dialog.show();
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.cy_dialog_real_name_error_more);
        // 显示全屏
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 取消认证
        final TextView tv_real_name_cancle = (TextView) dialog.findViewById(R.id.tv_real_name_error_cancle);
        tv_real_name_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idVerify == 2) {
                    if (!isPay) {
                        showToast(activity, activity.getString(R.string.cysdk_attestation_no_game));
                    }
                }
                finaldialog.dismiss();
            }
        });
    }

    /**
     * 显示提示信息
     *
     * @param ms 提示内容
     */
    private void showToast(final Context con, final String ms) {
        // A null context or empty message shows nothing; the toast is posted to the main thread so
        // this can be called from any thread.
        if (con == null) {
            return;
        }
        if (TextUtils.isEmpty(ms)) {
            return;
        }

        AndroidUtils.runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(con, ms, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showRealNameDialog(final Activity activity, final int idVerify, final IVerifyListener callback) {
        showRealNameDialog(activity, idVerify, null, callback);
    }

    public void showRealNameDialog(final Activity activity, final int idVerify, final JSONObject ext, final IVerifyListener callback) {
        // A user already marked as verified skips the dialog; the listener gets verifySuccess with
        // -1 and no data, the same code a fresh success uses.
        if (ZGSDK.getInstance().getUserInfo().getmHasRealName() == 1) {
            callback.verifySuccess(-1, null);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        final AlertDialog finaldialog = dialog;
        dialog.show();
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.cy_dialog_real_name);
        // 显示全屏
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText edRealName = (EditText) dialog.findViewById(R.id.et_real_name);
        final EditText edRealNameCard = (EditText) dialog.findViewById(R.id.et_real_name_card);
        final TextView tv_real_name_skip = (TextView) dialog.findViewById(R.id.tv_real_name_skip);
        final TextView tv_real_name_commit = (TextView) dialog.findViewById(R.id.tv_real_name_commit);
        final ImageView iv_real_name_close = (ImageView) dialog.findViewById(R.id.iv_real_name_close);

        // 必须验证
        if (idVerify == 1) {
            iv_real_name_close.setVisibility(View.VISIBLE);
        } else if (idVerify == 2) {
            iv_real_name_close.setVisibility(View.GONE);
        }

        // Shared by the close icon and the skip text. Modes 0 and 1 cancel with the skip message
        // and close. Mode 2 closes with the no-pay message only when ext has isPay true; otherwise
        // it keeps the dialog open and shows the no-game toast. Other modes do nothing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idVerify == 1 || idVerify == 0) {
                    callback.verifyCancel(activity.getString(R.string.cysdk_skip_attestation_but));
                    finaldialog.dismiss();
                } else if (idVerify == 2) {
                    boolean isPay = false;
                    if (ext != null) {
                        isPay = ext.optBoolean("isPay", false);
                    }
                    if (isPay) {
                        callback.verifyCancel(activity.getString(R.string.cysdk_attestation_no_pay));
                        finaldialog.dismiss();
                    } else {
                        showToast(activity, activity.getString(R.string.cysdk_attestation_no_game));
                    }
                }
            }
        };

        iv_real_name_close.setOnClickListener(clickListener);

        // 跳过实名制认证
        tv_real_name_skip.setOnClickListener(clickListener);

        // 立即认证
        tv_real_name_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is rejected before the ID is checked, and a request is sent only
                // when both checks pass.
                if (!TextUtils.isEmpty(edRealName.getText().toString())) {
                    if (!isIdCard(edRealNameCard.getText().toString())) {
                        showToast(activity, activity.getString(R.string.cysdk_id_num_is_error));
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("realName", edRealName.getText().toString());
                            object.put("idCard", edRealNameCard.getText().toString());
                        } catch (JSONException e) {

                        }

                        String realName = object.toString();
                        // The JSON with realName and idCard is Base64-encoded from the
                        // platform-default bytes, and the line breaks that Base64.DEFAULT inserts
                        // are stripped so the value goes as one line.
                        String encodeBase64 = Base64.encodeToString((realName.getBytes()), Base64.DEFAULT);
                        encodeBase64 = encodeBase64.replaceAll("\r|\n", "");
                        RequestApi api = new RequestApi();
                        api.updateUserInfo(activity, "idVerify", encodeBase64, activity.getString(R.string.cysdk_check_real_name_now), new IRequestCallback() {
                            @Override
                            public void onError(String result) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int ret = json.optInt("ret");
                                    // Only ret 1017 is handled; other errors and non-JSON bodies
                                    // leave the form open with no message. In a payment flow the
                                    // failure is reported and the form closed so payment can
                                    // continue, leaving the error dialog on top.
                                    if (ret == 1017) {
                                        boolean isPay = false;
                                        if (ext != null) {
                                            isPay = ext.optBoolean("isPay", false);
                                        }
                                        showRealNameErrorMore(activity, idVerify, isPay);

                                        //支付流程中认证失败，可以继续支付
                                        if (isPay) {
                                            callback.verifyFailure(result);
                                            if (finaldialog != null) {
                                                finaldialog.dismiss();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {

                                }
                            }

                            @Override
                            public <T> void onFinished(T data, JSONObject jsonObject) {
                                // On success the server's data string is shown as a toast, and the
                                // cached user is flagged so later showRealNameDialog calls return
                                // at once. The listener then receives the full response.
                                showToast(activity, jsonObject.optString("data"));
                                ZGSDK.getInstance().getUserInfo().setmHasRealName(1);
                                callback.verifySuccess(-1, jsonObject);
                                if (finaldialog != null) {
                                    finaldialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    showToast(activity, activity.getString(R.string.cysdk_enter_your_real_name));
                }
            }
        });
    }
}
