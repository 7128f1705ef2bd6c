/*
 * Lets a logged-in user bind a phone number in two steps: request a verification code for the
 * number, then submit the number and code together. onClick stores the entered phone and code in
 * the shared extras map as each request goes out. onCreateView reads them back, so a rebuilt view
 * is refilled. A successful submit updates userInfo, clears those entries and leaves the screen.
 * The get-code button's countdown state lives in lastClickTimes, keyed by the button's tag, so
 * onCreateView can resume a running countdown.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.common.ButtonCountDownTimer;
import com.lannoria.sdk.web.WebAccountApi;
import com.lannoria.sdk.web.WebCallback;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;
import com.melrevo.utils.AndroidUtils;

import org.json.JSONObject;

public class BindPhoneFragment extends LoginBaseFragment {

    /**
     * Keys for the saved phone and code in extras; onCreateView reads both back.
     */
    private static final String BIND_PHONE_KEY = "bindphone";
    private static final String BIND_VERCODE_KEY = "bindvercode";
    private EditText phoneInput;
    private EditText verCodeInput;
    private LinearLayout setNewPsdLayout;
    private TextView getVerCodeButton;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        // Both fields are read before the switch on every click, so onCreateView must have
        // assigned phoneInput and verCodeInput before any click arrives.
        final String phone = phoneInput.getText().toString();
        final String vercode = verCodeInput.getText().toString();
        switch (id) {
            case R.id.btn_modify_password:
                // The phone is checked first, then that a code was typed; the first failing check
                // shows its toast and returns, so no request is sent.
                if (!SdkManager.getInstance().isValidPhoneNumber(phone)) {
                    Toast.makeText(getActivity(), R.string.cysdk_invalid_mobile,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(vercode)) {
                    Toast.makeText(getActivity(), R.string.cysdk_invalid_vercode,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                WebCallback webCallback = new WebCallback() {
                    @Override
                    public <T> void onSuccess(T t, JSONObject raw) {
                        // userInfo and extras are updated before the isAdded check, so the bound
                        // number is recorded and the saved input dropped even if the screen is
                        // gone.
                        userInfo.setUsername(phone);
                        userInfo.setMobile(phone);
                        extras.remove(BIND_PHONE_KEY);
                        extras.remove(BIND_VERCODE_KEY);
                        // The user may have left the screen while the request was pending.
                        if (!isAdded()) {
                            return;
                        }
                        showToastOnMain(raw.optString("msg"));
                        getActivity().onBackPressed();
                    }
                    @Override
                    public void onFailure(String error) {
                    }
                };
                // The empty fourth argument is the position where ResetPasswordFragment passes its
                // new password.
                new WebAccountApi().requestPostVerCode(phone, "BDSJ", vercode, "", webCallback);
                // The code is saved after the request is sent and stays in extras until a success
                // callback removes it, so a rebuilt view can refill the field.
                extras.put(BIND_VERCODE_KEY, vercode);
                AndroidUtils.hideSoftInput(view);
                break;
            case R.id.fa_modify_account:
                // A value of 1 from getUpUserName() refuses the switch with a toast posted to the
                // main thread; any other value pushes ModifyAccountFragment when a containerHelper
                // is attached.
                if (userInfo.getUpUserName() == 1) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(),
                                    getString(R.string.cysdk_modify_account_already),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if (containerHelper != null) {
                    containerHelper.pushFragment(ModifyAccountFragment.class, "ModifyAccount");
                    containerHelper.commit();
                }
                break;
            case R.id.fa_modify_password:
                if (containerHelper != null) {
                    containerHelper.pushFragment(ModifyPasswordFragment.class, "ModifyPassword");
                    containerHelper.commit();
                }
                break;
            case R.id.btn_get_ver_code:
                if (!SdkManager.getInstance().isValidPhoneNumber(phone)) {
                    Toast.makeText(getActivity(), R.string.cysdk_invalid_mobile,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                webCallback = new WebCallback() {
                    @Override
                    public <T> void onSuccess(T t, JSONObject raw) {
                        // The countdown starts only after the server accepts the request, with
                        // 60000 as its starting value; onCreateView passes the value stored in
                        // lastClickTimes in that position instead.
                        new ButtonCountDownTimer(getVerCodeButton, lastClickTimes, 60000, 1000).start();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                };
                new WebAccountApi().requestVerCode(phone, "BDSJ", webCallback);
                extras.put(BIND_PHONE_KEY, phone);
                break;
            case R.id.fa_bind_mobile_deletion:
                // Clearing the field also drops the saved phone, otherwise the next onCreateView
                // would put it back.
                extras.remove(BIND_PHONE_KEY);
                phoneInput.setText(null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cysdk_fragment_bind_phone, container, false);
        // bind click listener
        int[] ids = {
                R.id.btn_modify_password,
                R.id.fa_modify_password,
                R.id.fa_modify_account,
                R.id.fa_back,
                R.id.iv_cancel
        };
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).setOnClickListener(this);
        }

        getVerCodeButton = (TextView)v.findViewById(R.id.btn_get_ver_code);
        getVerCodeButton.setOnClickListener(this);
        verCodeInput = (EditText)v.findViewById(R.id.et_ver_code);
        setNewPsdLayout = (LinearLayout)v.findViewById(R.id.btn_set_new_psd);

        phoneInput = (EditText)v.findViewById(R.id.et_bind_phone);
        phoneInput.setOnEditorActionListener(this);
        // The field takes at most 11 characters, and DigitsKeyListener(false, true) allows digits
        // and a decimal point but no sign. isValidPhoneNumber still decides on submit.
        phoneInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        phoneInput.setKeyListener(new DigitsKeyListener(false, true));
        final FontAwesomeText faPhoneDeletion = (FontAwesomeText)v.findViewById(R.id.fa_bind_mobile_deletion);
        bindClearButton(phoneInput, faPhoneDeletion);
        faPhoneDeletion.setOnClickListener(this);

        final View backView = v.findViewById(R.id.fa_back);
        updateVisibility(backView);

        if (extras.containsKey(BIND_PHONE_KEY) && !TextUtils.isEmpty(extras.get(BIND_PHONE_KEY))) {
            phoneInput.setText(extras.get(BIND_PHONE_KEY));
        }
        if (extras.containsKey(BIND_VERCODE_KEY) && !TextUtils.isEmpty(extras.get(BIND_VERCODE_KEY))) {
            verCodeInput.setText(extras.get(BIND_VERCODE_KEY));
        }
        // The clear icon is made visible whenever the phone field starts non-empty, such as after
        // the refill above.
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            faPhoneDeletion.setVisibility(View.VISIBLE);
        }

        // tag identifies this button's countdown in lastClickTimes
        getVerCodeButton.setTag(10001);
        // The tag must be set before this lookup because it is the key; a found entry restarts the
        // countdown from the stored value, with the same 1000 step.
        if (lastClickTimes.containsKey(getVerCodeButton.getTag())) {
            new ButtonCountDownTimer(getVerCodeButton, lastClickTimes, lastClickTimes.get(getVerCodeButton.getTag()), 1000).start();
        }
        return v;
    }

}
