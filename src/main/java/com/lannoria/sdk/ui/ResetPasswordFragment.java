/*
 * Resets a forgotten password by phone in two steps: request a verification code for the number,
 * then send the number, code and new password together. Entered values are kept in the shared
 * extras map as requests go out, and onCreateView reads them back to refill a rebuilt view. A
 * successful reset clears them and leaves the screen. The get-code button's countdown state lives
 * in lastClickTimes under the button's tag, so onCreateView can resume it. Each clear icon wipes
 * both its field and its saved value.
 */
package com.lannoria.sdk.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.common.ButtonCountDownTimer;
import com.lannoria.sdk.web.WebAccountApi;
import com.lannoria.sdk.web.WebCallback;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;
import com.melrevo.log.ZGLog;

import org.json.JSONObject;

public class ResetPasswordFragment extends LoginBaseFragment {

    /**
     * The phone is saved under its key when a code is requested; the code and new password are
     * saved when the reset is submitted.
     */
    private static final String RESET_PHONE_KEY = "resetphone";
    private static final String RESET_VERCODE_KEY = "resetvercode";
    private static final String RESET_PWD_KEY = "resetpwd";

    private EditText phoneInput;
    private EditText newPasswordInput;
    private EditText verCodeInput;
    private TextView getVerCodeButton;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        // All three fields are read on every click, so onCreateView must have assigned them before
        // any click arrives.
        final String phone = phoneInput.getText().toString();
        final String newpwd = newPasswordInput.getText().toString();
        final String vercode = verCodeInput.getText().toString();
        switch (id) {
            case R.id.fa_phone_deletion:
                // Removing the saved phone stops onCreateView from refilling a number the user
                // cleared.
                extras.remove(RESET_PHONE_KEY);
                phoneInput.setText(null);
                break;
            case R.id.btn_user_reg:
                // Checks run in the order phone, code, new password, and the first failure shows
                // its toast and returns without a request. For example, a valid phone with an
                // empty code stops at the code check even if the password is also empty.
                if (!SdkManager.getInstance().isValidPhoneNumber(phone)) {
                    showToastOnMain(getString(R.string.cysdk_invalid_mobile));
                    return;
                }
                if (TextUtils.isEmpty(vercode)) {
                    Toast.makeText(getActivity(), R.string.cysdk_invalid_vercode,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newpwd)) {
                    Toast.makeText(getActivity(), R.string.cysdk_invalid_userpwd,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                WebCallback webCallback = new WebCallback() {
                    @Override
                    public <T> void onSuccess(T t, JSONObject raw) {
                        // The saved values are dropped before the isAdded check, so they are
                        // cleared even if the screen was left while the request was pending.
                        extras.remove(RESET_PHONE_KEY);
                        extras.remove(RESET_VERCODE_KEY);
                        extras.remove(RESET_PWD_KEY);
                        // The user may have left the screen while the request was pending.
                        if (!isAdded()) {
                            return;
                        }
                        // The server's msg field is inserted into the success string before the
                        // screen is left.
                        showToastOnMain(String.format(getString(R.string.cysdk_reset_password_success1),
                                raw.optString("msg")));
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                };
                // Unlike the bind-phone flow, the new password goes in the fourth argument.
                new WebAccountApi().requestPostVerCode(phone, "ZHMM", vercode, newpwd, webCallback);
                // Saved after the request is sent and kept until a success callback removes them,
                // so the fields refill if the view is rebuilt.
                extras.put(RESET_PWD_KEY, newpwd);
                extras.put(RESET_VERCODE_KEY, vercode);
                break;
            case R.id.btn_get_ver_code:
                // Requesting a code needs only a valid phone number; the code and password fields
                // are not checked here.
                if (!SdkManager.getInstance().isValidPhoneNumber(phone)) {
                    showToastOnMain(getString(R.string.cysdk_invalid_mobile));
                    return;
                }
                webCallback = new WebCallback() {
                    @Override
                    public <T> void onSuccess(T t, JSONObject raw) {
                        new ButtonCountDownTimer(getVerCodeButton, lastClickTimes, 60000, 1000).start();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                };
                new WebAccountApi().requestVerCode(phone, "ZHMM", webCallback);
                extras.put(RESET_PHONE_KEY, phone);
                // A countdown is started right after sending, without waiting for the response.
                // 60000 sits in the position where onCreateView passes the value stored in
                // lastClickTimes.
                new ButtonCountDownTimer(getVerCodeButton, lastClickTimes, 60000, 1000).start();
                break;
            case R.id.fa_psd_deletion:
                // Dropping the saved password keeps onCreateView from refilling a field the user
                // cleared.
                extras.remove(RESET_PWD_KEY);
                newPasswordInput.setText(null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cysdk_fragment_reset_password, container, false);
        // bind click listener
        int[] ids = {
                R.id.btn_user_reg,
                R.id.fa_back,
                R.id.iv_cancel
        };
        // btn_get_ver_code and the two clear icons are not in this list; they get the same
        // listener below.
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).setOnClickListener(this);
        }

        phoneInput = (EditText)v.findViewById(R.id.et_phone_number);
        newPasswordInput = (EditText)v.findViewById(R.id.et_user_new_psd);
        verCodeInput = (EditText)v.findViewById(R.id.et_ver_code);
        phoneInput.setOnEditorActionListener(this);
        // The field takes at most 11 characters, and DigitsKeyListener(false, true) allows digits
        // and a decimal point but no sign. isValidPhoneNumber still decides on submit.
        phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        phoneInput.setKeyListener(new DigitsKeyListener(false, true));
        getVerCodeButton = (TextView)v.findViewById(R.id.btn_get_ver_code);
        getVerCodeButton.setOnClickListener(this);
        final FontAwesomeText faPhoneDeletion = (FontAwesomeText)v.
                findViewById(R.id.fa_phone_deletion);
        bindClearButton(phoneInput, faPhoneDeletion);
        final FontAwesomeText faPasswordDeletion = (FontAwesomeText)v.
                findViewById(R.id.fa_psd_deletion);
        bindClearButton(newPasswordInput, faPasswordDeletion);
        faPhoneDeletion.setOnClickListener(this);
        faPasswordDeletion.setOnClickListener(this);

        final View backView = v.findViewById(R.id.fa_back);
        updateVisibility(backView);
        // Each saved value refills its field only when it is non-empty.
        if (extras.containsKey(RESET_PHONE_KEY) && !TextUtils.isEmpty(extras.get(RESET_PHONE_KEY))) {
            phoneInput.setText(extras.get(RESET_PHONE_KEY));
        }
        if (extras.containsKey(RESET_VERCODE_KEY) && !TextUtils.isEmpty(extras.get(RESET_VERCODE_KEY))) {
            verCodeInput.setText(extras.get(RESET_VERCODE_KEY));
        }
        if (extras.containsKey(RESET_PWD_KEY) && !TextUtils.isEmpty(extras.get(RESET_PWD_KEY))) {
            newPasswordInput.setText(extras.get(RESET_PWD_KEY));
        }
        // Clear icons are made visible for fields that start non-empty, such as after the refill
        // above.
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            faPhoneDeletion.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            faPasswordDeletion.setVisibility(View.VISIBLE);
        }
        // tag identifies this button's countdown in lastClickTimes
        getVerCodeButton.setTag(10003);
        // The tag must be set before this lookup because it is the key. A found entry is logged,
        // then the countdown restarts from the stored value with a 1000 step.
        if (lastClickTimes.containsKey(getVerCodeButton.getTag())) {
            ZGLog.e("cysdk", "Reg:" + lastClickTimes.containsKey(getVerCodeButton.getTag()));
            new ButtonCountDownTimer(getVerCodeButton, lastClickTimes, lastClickTimes.get(getVerCodeButton.getTag()), 1000).start();
        }
        return v;
    }

}
