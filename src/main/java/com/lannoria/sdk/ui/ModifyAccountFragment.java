/*
 * Lets the user choose a new account name and submits it with submitModify under
 * LoginService.MODIFY_ACCOUNT once validateAccount accepts it. Two links push other screens
 * through containerHelper: the bind-phone screen, offered only while no mobile is bound, and the
 * modify-password screen.
 */
package com.lannoria.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannoria.sdk.R;
import com.lannoria.sdk.common.LoginService;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;
import com.melrevo.utils.AndroidUtils;

public class ModifyAccountFragment extends LoginBaseFragment {

    private EditText accountInput;
    private LinearLayout accountLayout;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.btn_modify_account:
                final String account = accountInput.getText().toString();
                // An account rejected by validateAccount returns here, so nothing is submitted and
                // the keyboard stays open.
                if (!validateAccount(account)) return;
                submitModify(LoginService.MODIFY_ACCOUNT, account,
                        R.string.cysdk_modify_account_in_progress);
                AndroidUtils.hideSoftInput(view);
                break;
            case R.id.fa_bind_mobile:
                // A mobile that is empty or the string "0" counts as unbound and opens
                // BindPhoneFragment. Any other value is shown in the already-bound toast instead.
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
            case R.id.fa_modify_password:
                if (containerHelper != null) {
                    containerHelper.pushFragment(ModifyPasswordFragment.class, "ModifyPassword");
                    containerHelper.commit();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cysdk_fragment_modify_account, container, false);
        // bind click listener
        int[] ids = {
                R.id.btn_modify_account,
                R.id.fa_bind_mobile,
                R.id.fa_modify_password,
                R.id.fa_back,
                R.id.iv_cancel
        };
        // The account field's clear icon is wired by bindClearButton below, not by this listener
        // list.
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).setOnClickListener(this);
        }

        accountLayout = (LinearLayout)v.findViewById(R.id.bind_phone_number_name);
        accountInput = (EditText)v.findViewById(R.id.et_modify_account);
        accountInput.setOnEditorActionListener(this);
        final FontAwesomeText faAccountDeletion = (FontAwesomeText)v.
                findViewById(R.id.fa_modify_account_deletion);
        bindClearButton(accountInput, faAccountDeletion);

        final View backView = v.findViewById(R.id.fa_back);
        // The back arrow's visibility is set through updateVisibility, as in the sibling screens.
        updateVisibility(backView);

        return v;
    }
}
