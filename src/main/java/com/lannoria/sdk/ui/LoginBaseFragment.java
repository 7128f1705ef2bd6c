/*
 * Base fragment for the account screens shown inside ContainerActivity. onCreate pulls the stack
 * navigator and SdkCallback from the host activity, plus the current user info and SDK config, so
 * the fragment must be attached to a ContainerActivity. onClick handles the back and cancel
 * buttons, and onEditorAction turns the keyboard's Done action on a known input into a click on
 * the matching button through editorActionMap. submitModify and loginAccount send account
 * requests. On success they store the returned values, toast the result and then either navigate
 * back or finish the host, with toasts posted to the main thread by showToastOnMain.
 */
package com.lannoria.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoria.common.utils.PermissionUtils;
import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkCallback;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.LannoRiaErrorCode;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.account.ZenUserInfo;
import com.lannoria.sdk.common.FragmentStackNavigator;
import com.lannoria.sdk.common.LoginService;
import com.lannoria.sdk.common.LannoRiaConfig;
import com.lannoria.sdk.web.WebAccountApi;
import com.lannoria.sdk.web.WebCallback;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;
import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.utils.AndroidUtils;

import java.util.HashMap;

import org.json.JSONObject;

public  class LoginBaseFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    protected FragmentStackNavigator containerHelper;
    protected SdkCallback callback;

    protected ZenUserInfo userInfo;
    protected LannoRiaConfig gameConfig;

    /**
     * Static, so one map is shared by every instance of this class and its subclasses for the life
     * of the process.
     */
    protected static HashMap<Integer, Long> lastClickTimes = new HashMap<>();
    protected static HashMap<String, String> extras = new HashMap<>();
    protected final String fragmentTag = "FRAGMENT";

    /**
     * Maps an input field's id to the id of the button its Done action should press; ids with no
     * entry read back as 0.
     */
    protected SparseIntArray editorActionMap = new SparseIntArray();

    private void initEditorActionMap() {
        editorActionMap.put(R.id.et_login_password, R.id.btn_login);
        editorActionMap.put(R.id.et_phone_number, R.id.btn_user_reg);
        editorActionMap.put(R.id.et_modify_account, R.id.btn_modify_account);
        editorActionMap.put(R.id.et_modify_password, R.id.btn_modify_password);
    }

    private boolean validateInput(String val, int messageId) {
        boolean empty = TextUtils.isEmpty(val);
        // Under Android's default UTF-8 charset any non-ASCII character takes more than one byte.
        // So "ab" gives 2 bytes for 2 chars and passes, while "a" plus one Chinese character gives
        // 4 bytes for 2 chars and is rejected.
        boolean isChinese = val.getBytes().length > val.length(); // 中文字符byte长度总比String长度大
        boolean patternMismatch = !val.matches("");

        // Any failed check shows the caller's message as a toast and returns false, so the caller
        // can stop before sending a request.
        if (empty || isChinese || patternMismatch) {
            showToastOnMain("" + getString(messageId));
            return false;
        }
        return true;
    }

    protected void updateVisibility(View fa_back) {
        // With one screen or fewer on the stack there is nothing to go back to; INVISIBLE keeps
        // the button's space so the header does not shift.
        if (containerHelper == null || containerHelper.size() <= 1) {
            fa_back.setVisibility(View.INVISIBLE);
        } else {
            fa_back.setVisibility(View.VISIBLE);
        }
    }

    protected void bindClearButton(final TextView input, final FontAwesomeText clearButton) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text always hides the clear button, but non-empty text shows it only while
                // the field has focus; otherwise the visibility is left as it was.
                if (s.toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else if (input.isFocused()) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with empty text, which hides the button again.
                input.setText(null);
            }
        });
    }

    protected void submitModify(final LoginService service, String variable, int operation) {
        String field;
        // Only the account and password services have a server field; any other service returns
        // here without sending a request.
        switch (service) {
            case MODIFY_ACCOUNT:
                field = "upName";
                break;
            case MODIFY_PASSWORD:
                field = "";
                break;
            default:
                return;
        }

        new WebAccountApi().requestUpdateUserInfo(getActivity(), field, variable, String.valueOf(operation), new WebCallback() {
            @Override
            public <T> void onSuccess(T t, JSONObject json) {
                switch (service) {
                    case MODIFY_ACCOUNT:
                        // The response's data value is the new account name, which is stored under
                        // the old name still held in userInfo.
                        String account = json.optString("data");

                        // Without runtime permission checks the rename uses renameAccount. With
                        // checks but missing storage permissions, it requests them and uses
                        // renameAccountInInternal. With the permissions granted, it uses
                        // renameAccountInInternal unless SdkManager reports a login was requested,
                        // in which case it uses renameAccount.
                        if (!PermissionUtils.needCheckPermissions(ZGSDK.getInstance().getContext())) {
                            // 检查低于android6.0的版本
                            AccountManager.getInstance().renameAccount(userInfo.getUsername(), account);
                        } else {
                            // 以下判断6.0版本
                            if (!PermissionUtils.hasPermissions(ZGSDK.getInstance().getContext(), Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // 未获得权限
                                PermissionUtils.requestPermissions(SdkManager.getInstance().getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                );
                                AccountManager.getInstance().renameAccountInInternal(userInfo.getUsername(), account);
                            } else {
                                if (!SdkManager.getInstance().getLoginRequested()) {
                                    AccountManager.getInstance().renameAccountInInternal(userInfo.getUsername(), account);
                                } else {
                                    AccountManager.getInstance().renameAccount(userInfo.getUsername(), account);
                                }
                            }
                        }


                        // The cached userInfo is changed only after storage, because the storage
                        // calls above still need the old username.
                        userInfo.setUsername(account);
                        userInfo.setUpUserName(1);
                        // getString needs the fragment to be attached, and the response may arrive
                        // after it has been removed.
                        if (isAdded()) {
                            showToastOnMain(String.format(getString(R.string.cysdk_modify_account_success), account));
                        }
                        break;

                    case MODIFY_PASSWORD:
                        String password = json.optString("data");

                        // Same storage choice as for the account, using saveEncryptedPassword or
                        // saveEncryptedPasswordToInternal keyed by the current username.
                        if (!PermissionUtils.needCheckPermissions(ZGSDK.getInstance().getContext())) {
                            // 检查低于android6.0的版本
                            AccountManager.getInstance().saveEncryptedPassword(userInfo.getUsername(), password);
                        } else {
                            // 以下判断6.0版本
                            if (!PermissionUtils.hasPermissions(ZGSDK.getInstance().getContext(), Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // 未获得权限
                                PermissionUtils.requestPermissions(SdkManager.getInstance().getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                );
                                AccountManager.getInstance().saveEncryptedPasswordToInternal(userInfo.getUsername(), password);
                            } else {
                                if (!SdkManager.getInstance().getLoginRequested()) {
                                    AccountManager.getInstance().saveEncryptedPasswordToInternal(userInfo.getUsername(), password);
                                } else {
                                    AccountManager.getInstance().saveEncryptedPassword(userInfo.getUsername(), password);
                                }
                            }
                        }
                        if (isAdded()) {
                            showToastOnMain(String.format(getString(R.string.cysdk_modify_password_success), password));
                        }
                        break;
                }

                // Reuses the back button's click handling to hide the keyboard and return to the
                // previous screen once the change succeeds.
                if (getView() != null) {
                    onClick(getView().findViewById(R.id.fa_back));
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    protected void loginAccount(final String username, final String password) {
        // Kept for the answer, which may come after the user has left this screen.
        final Activity activity = getActivity();
        AccountManager.getInstance().login(activity, false, true, username, password, "", new SdkCallback() {
            @Override
            public void onFailure(LannoRiaErrorCode lannoRiaErrorCode, Object o) {
                showToastOnMain(String.format(getString(R.string.cysdk_login_fail_tryagain)));
            }

            @Override
            public void onSuccess(Object o) {
                // The result is passed on as text, then the captured activity is finished even if
                // this fragment is no longer attached.
                callback.onSuccess(o.toString());
                activity.finish();
            }

            @Override
            public void onCancel(String s) {

            }
        });
    }

    protected boolean validateAccount(String account) {
        return validateInput(account, R.string.cysdk_invalid_account);
    }

    protected boolean validatePassword(String password) {
        return validateInput(password, R.string.cysdk_invalid_password);
    }

    protected void showToastOnMain(final String val) {
        // Empty or null messages are ignored. Posting to the main thread lets callers on any
        // thread use this, and getActivity is read only when the toast runs.
        if (TextUtils.isEmpty(val)) {
            return;
        }

        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), val, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any exception, such as a null activity after detach, is printed instead of leaving the
        // click handler.
        try {
            int viewId = v.getId();
            AndroidUtils.hideSoftInput(v);

            if (viewId == R.id.fa_back) {
                getActivity().onBackPressed();
            } else if (viewId == R.id.iv_cancel) {
                // The cancel message depends only on the SDK debug flag; the host is finished
                // after the callback is told.
                if (!SdkManager.getInstance().getDebugEnabled()) {
                    callback.onCancel("cancel login");
                } else {
                    callback.onCancel("cancel switch account");
                }
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once from the host; the cast throws ClassCastException if the host
        // is not a ContainerActivity.
        containerHelper = ((ContainerActivity) getActivity()).getFragmentHelper();
        callback = ((ContainerActivity) getActivity()).getCallback();
        userInfo = AccountManager.getInstance().getUserInfo();
        gameConfig = SdkManager.getInstance().getConfig();

        initEditorActionMap();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled; other actions and unmapped fields return false so the
        // default editor handling continues.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            int nextViewId = editorActionMap.get(v.getId());
            if (nextViewId != 0) {
                // The button view goes straight to onClick, so an override of onClick treats Done
                // on et_login_password exactly like a tap on btn_login.
                onClick(getView().findViewById(nextViewId));
                return true;
            }
        }
        return false;
    }
}
