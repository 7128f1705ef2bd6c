/*
 * Lets the user enter a new password and submits it with submitModify under
 * LoginService.MODIFY_PASSWORD once validatePassword accepts it. It mirrors ModifyAccountFragment.
 * One link pushes BindPhoneFragment while no mobile is bound, and another pushes
 * ModifyAccountFragment while getUpUserName() is not 1. Otherwise each link shows a toast saying
 * that step is already done.
 */
package com.lannoria.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lannoria.sdk.R;
import com.lannoria.sdk.common.LoginService;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;
import com.melrevo.utils.AndroidUtils;

public class ModifyPasswordFragment extends LoginBaseFragment {

    private EditText passwordInput;
    private LinearLayout passwordLayout;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        // Declared final without a value; only the btn_modify_password case assigns it.
        final String password;
        switch (id) {
            case R.id.btn_modify_password:
                password = passwordInput.getText().toString();
                // A rejected password returns before submitModify and before the keyboard is
                // hidden.
                if (!validatePassword(password)) return;
                submitModify(LoginService.MODIFY_PASSWORD, password, R.string.cysdk_modify_password_in_progress);
                AndroidUtils.hideSoftInput(view);
                break;
            case R.id.fa_bind_mobile:
                // A mobile that is empty or the string "0" counts as unbound; any other value goes
                // into the already-bound toast.
                if (TextUtils.isEmpty(userInfo.getMobile()) || userInfo.getMobile().equals("0")) {
                    if (containerHelper != null) {
                        containerHelper.pushFragment(BindPhoneFragment.class, "BindPhone");
                        containerHelper.commit();
                    }
                }
                else {
                    showToastOnMain(String.format(getString(R.string.cysdk_bind_mobile_already),
                            userInfo.getMobile()));
                }
                break;
            case R.id.fa_modify_account:
                // A value of 1 refuses the switch with the modify_account_already toast, posted
                // through runOnMainThread rather than showToastOnMain.
                if (userInfo.getUpUserName() == 1) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.cysdk_modify_account_already),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    if (containerHelper != null) {
                        containerHelper.pushFragment(ModifyAccountFragment.class, "ModifyAccount");
                        containerHelper.commit();
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cysdk_fragment_modify_password, container, false);
        // bind click listener
        int[] ids = {
                R.id.btn_modify_password,
                R.id.fa_bind_mobile,
                R.id.fa_modify_account,
                R.id.fa_back,
                R.id.iv_cancel
        };
        // The password field's clear icon is wired by bindClearButton below, not by this listener
        // list.
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).setOnClickListener(this);
        }

        passwordLayout = (LinearLayout)v.findViewById(R.id.bind_phone_number_password);
        passwordInput = (EditText)v.findViewById(R.id.et_modify_password);
        passwordInput.setOnEditorActionListener(this);
        final FontAwesomeText faPasswordDeletion = (FontAwesomeText)v.
                findViewById(R.id.fa_modify_password_deletion);
        bindClearButton(passwordInput, faPasswordDeletion);

        final View backView = v.findViewById(R.id.fa_back);
        updateVisibility(backView);

        return v;
    }
}
