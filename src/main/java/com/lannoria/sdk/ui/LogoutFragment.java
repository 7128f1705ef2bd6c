/*
 * Shows the login form for an existing account, prefilled with the most recently used account and
 * password. Where the prefill comes from depends on whether runtime permission checks apply and
 * whether storage permissions are held. The prefill runs when the view is created, and again on
 * resume while the hosting ContainerActivity has its intercept-back flag set. The login button
 * validates the account and then the password before handing both to loginAccount. The
 * forgot-password link pushes ResetPasswordFragment.
 */
package com.lannoria.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.utils.AndroidUtils;

/**
 * Logout fragment for login and register.
 */
public class LogoutFragment extends LoginBaseFragment {
    private AutoCompleteTextView accountInput;
    private EditText passwordInput;
    private TextView mobileRegisterView;

    /**
     * There are three cases. With no permission check needed, it uses getRecentAccount(). With a
     * check needed but storage permissions missing, it requests them and falls back to
     * getRecentAccountFromInternal() for this fill. With permissions held, it uses the internal
     * source until getLoginRequested() is true, then getRecentAccount().
     */
    private void initEditorActionMap() {
        String[] accountInfo;
        boolean needCheck = PermissionUtils.needCheckPermissions(ZGSDK.getInstance().getContext());
        if (!needCheck) {
            accountInfo = AccountManager.getInstance().getRecentAccount();
        }
        else if (!PermissionUtils.hasPermissions(ZGSDK.getInstance().getContext(),
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionUtils.requestPermissions(SdkManager.getInstance().getCurrentActivity(),
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            accountInfo = AccountManager.getInstance().getRecentAccountFromInternal();
        }
        else {
            if (!SdkManager.getInstance().getLoginRequested()) {
                accountInfo = AccountManager.getInstance().getRecentAccountFromInternal();
            }
            else {
                accountInfo = AccountManager.getInstance().getRecentAccount();
            }
        }
        // Index 0 is the account and index 1 the password; a null result leaves both fields as
        // they are.
        if (accountInfo != null) {
            accountInput.setText(accountInfo[0]);
            passwordInput.setText(accountInfo[1]);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.tv_forget_password:
                if (containerHelper != null) {
                    containerHelper.pushFragment(ResetPasswordFragment.class, "ResetPassword");
                    containerHelper.commit();
                }
                break;
            case R.id.btn_login:
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // The account check short-circuits, so an invalid account skips the password
                // check. The keyboard is hidden only after loginAccount has been called.
                if (!validateAccount(account) || !validatePassword(password)) break;
                loginAccount(account, password);
                AndroidUtils.hideSoftInput(view);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cysdk_fragment_logout, container, false);
        int[] ids = {
                R.id.btn_login,
                R.id.tv_forget_password,
                R.id.fa_back,
                R.id.iv_cancel
        };
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).setOnClickListener(this);
        }

        accountInput = (AutoCompleteTextView) v.findViewById(R.id.actv_login_account);
        passwordInput = (EditText)v.findViewById(R.id.et_login_password);
        passwordInput.setOnEditorActionListener(this);
        mobileRegisterView = (TextView)v.findViewById(R.id.tv_mobile_register);
        mobileRegisterView.setOnClickListener(this);

        // Must come after both input fields are found, since it writes into them.
        initEditorActionMap();

        final FontAwesomeText faAccountDeletion = (FontAwesomeText)v.findViewById(R.id.fa_account_deletion);
        final FontAwesomeText faPasswordDeletion = (FontAwesomeText)v.findViewById(R.id.fa_password_deletion);
        bindClearButton(accountInput, faAccountDeletion);
        bindClearButton(passwordInput, faPasswordDeletion);
        updateVisibility(v.findViewById(R.id.fa_back));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host to ContainerActivity, so this fragment must be hosted by one. Clearing
        // the flag after the refill means each setting of the flag triggers a single refill.
        if (getActivity() != null && ((ContainerActivity)getActivity()).isInterceptBack()) {
            initEditorActionMap();
            ((ContainerActivity)getActivity()).setInterceptBack(false);
        }
    }

}
