/*
 * Shows the logged-in user's name and a list of account services, and routes taps on them.
 * onCreateView builds the service list once, from userInfo's mobile and getUpUserName() values.
 * The click handler checks those values again at tap time. It then either pushes
 * BindPhoneFragment, ModifyAccountFragment or ModifyPasswordFragment through containerHelper, or
 * shows an already-done toast. The logout button swaps in LogoutFragment, and onResume refreshes
 * the shown name each time the screen returns.
 */
package com.lannoria.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkManager;
import com.lannoria.sdk.common.LoginService;
import com.lannoria.sdk.common.LoginServiceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Login fragment after a user logged in
 */
public class LoginFragment extends LoginBaseFragment {

    /**
     * Assigned in onCreateView; its text is set in onResume.
     */
    public TextView usernameView;

    /**
     * Counts taps on the username view for this fragment instance; nothing in this class resets
     * it.
     */
    private int clickCount = 0;

    /**
     * Builds the list of account services offered to the logged-in user
     * @return the services to show
     */
    private ArrayList<LoginService> initEditorActionMap() {
        // Every branch below adds exactly three services, matching this capacity. A mobile that is
        // empty or the string "0" counts as not bound.
        ArrayList<LoginService> serviceList = new ArrayList<LoginService>(3);
        // Examples: mobile "0" with getUpUserName() 1 gives [HAS_MODIFY_ACCOUNT,
        // BIND_MOBILE_NUMBER, MODIFY_PASSWORD]. Mobile "0" with 0 gives [BIND_MOBILE_NUMBER,
        // MODIFY_ACCOUNT, MODIFY_PASSWORD]. A bound mobile with 1 gives [HAS_BIND_MOBILE_NUMBER,
        // HAS_MODIFY_ACCOUNT, MODIFY_PASSWORD].
        if ((TextUtils.isEmpty(userInfo.getMobile()) || userInfo.getMobile().equals("0"))
                && userInfo.getUpUserName() == 1) {
            serviceList.add(LoginService.HAS_MODIFY_ACCOUNT);
            serviceList.add(LoginService.BIND_MOBILE_NUMBER);
        }
        else {
            if (TextUtils.isEmpty(userInfo.getMobile()) || userInfo.getMobile().equals("0")) {
                serviceList.add(LoginService.BIND_MOBILE_NUMBER);
            }
            else {
                serviceList.add(LoginService.HAS_BIND_MOBILE_NUMBER);
            }
            if (userInfo.getUpUserName() == 1) {
                serviceList.add(LoginService.HAS_MODIFY_ACCOUNT);
            }
            else {
                serviceList.add(LoginService.MODIFY_ACCOUNT);
            }
        }
        serviceList.add(LoginService.MODIFY_PASSWORD);

        return serviceList;
    }

    private OnItemClickListener createItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // The item is cast back to LoginService, so the list must be backed by the
                // LoginServiceAdapter set in onCreateView.
                LoginService service = (LoginService)adapter.getItem(position);
                switch (service) {
                    case BIND_MOBILE_NUMBER: {
                        // The mobile is checked again here because the list was built when the
                        // view was created, and userInfo may have changed since.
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
                    }
                    break;
                    case HAS_BIND_MOBILE_NUMBER: {
                        showToastOnMain(String.format(getString(R.string.cysdk_bind_mobile_already),
                                userInfo.getMobile()));
                    }
                    break;
                    case HAS_MODIFY_ACCOUNT: {
                        showToastOnMain(getString(R.string.cysdk_modify_account_already));
                    }
                    break;
                    case MODIFY_PASSWORD: {
                        if (containerHelper != null) {
                            containerHelper.pushFragment(ModifyPasswordFragment.class, "ModifyPassword");
                            containerHelper.commit();
                        }
                    }
                    break;
                    case MODIFY_ACCOUNT: {
                        // getUpUserName() is checked again at tap time for the same reason; 1
                        // shows the already-changed toast instead of opening the screen.
                        if (userInfo.getUpUserName() == 1) {
                            showToastOnMain(getString(R.string.cysdk_modify_account_already));
                        }
                        else {
                            if (containerHelper != null) {
                                containerHelper.pushFragment(ModifyAccountFragment.class, "ModifyAccount");
                                containerHelper.commit();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.btn_logout:
                if (containerHelper != null) {
                    // Logout uses replaceFragment, unlike the pushFragment calls used for the
                    // sub-screens.
                    containerHelper.replaceFragment(LogoutFragment.class, "Logout");
                    containerHelper.commit();
                }
                break;
            case R.id.tv_login_username:
                clickCount++;
                // From the fifth tap on (clickCount 5, 6, ...), every tap shows the "channel"
                // entry of the SDK's ext info map; a missing entry shows as "null" through
                // String.valueOf.
                if (clickCount > 4) {
                    Map<String, Object> extInfo = SdkManager.getInstance().getExtInfo();
                    showToastOnMain(String.valueOf(extInfo.get("channel")));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cysdk_fragment_login, container, false);

        int[] ids = {R.id.btn_logout, R.id.iv_cancel};
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).setOnClickListener(this);
        }
        usernameView = (TextView)v.findViewById(R.id.tv_login_username);
        usernameView.setOnClickListener(this);
        final ListView serviceListView = (ListView)v.findViewById(R.id.lv_login_service);
        // The service list is built only here; onResume does not rebuild it.
        serviceListView.setAdapter(new LoginServiceAdapter(initEditorActionMap()));
        serviceListView.setOnItemClickListener(createItemClickListener());

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a username changed on another screen appears when the user
        // comes back. A null userInfo or an empty name keeps the current text.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUsername())) {
            usernameView.setText(userInfo.getUsername());
        }
    }
}
