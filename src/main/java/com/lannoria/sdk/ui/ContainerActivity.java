/*
 * Hosts the SDK's account fragments in a transparent, untitled window. onCreate sets up the
 * window, builds a FragmentStackNavigator on R.id.rl_sdk through initFragments, then takes the
 * SdkCallback registered under the intent's callback_id; fragments reach both through the getters.
 * Back navigation pops that stack and falls through to the default only when nothing was popped.
 * The stack is saved into the instance-state bundle and restored from it when the activity is
 * recreated.
 */
package com.lannoria.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.lannoria.sdk.R;
import com.lannoria.sdk.SdkCallback;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.common.CallbackRegistry;
import com.lannoria.sdk.common.FragmentStackNavigator;

/**
 * 封装Fragment的Activity
 */
public class ContainerActivity extends FragmentActivity {
    private FragmentStackNavigator fragmentHelper;
    private SdkCallback callback;
    private boolean interceptBack;

    /**
     * On recreation the saved stack is restored instead of choosing a first screen; otherwise
     * LoginFragment is pushed when the stored user has a non-empty id, LogoutFragment when the id
     * is empty or null, and the push is committed.
     */
    private void initFragments(Bundle savedInstanceState) {
        fragmentHelper = FragmentStackNavigator.create(this, R.id.rl_sdk,
                new FragmentStackNavigator.OnStackChangedListener() {
                    @Override
                    public void onChanged(int top, Fragment topFragment) {
                    }
                });

        if (savedInstanceState != null) {
            fragmentHelper.restoreState(savedInstanceState);
        } else {
            String userId = AccountManager.getInstance().getUserInfo().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                fragmentHelper.push(LoginFragment.class, "Login");
            } else {
                fragmentHelper.push(LogoutFragment.class, "Logout");
            }
            fragmentHelper.commitAsync();
        }
    }

    /**
     * Event coordinates are window-relative, so a point is outside only beyond the decor view's
     * bounds plus the window touch slop; with width 600 and slop 8, x = 605 is inside and x = 609
     * is outside.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View root = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (root.getWidth() + slop))
                || (y > (root.getHeight() + slop));
    }

    public FragmentStackNavigator getFragmentHelper() {
        return fragmentHelper;
    }

    public void setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
    }

    public SdkCallback getCallback() {
        return callback;
    }

    public boolean isInterceptBack() {
        return interceptBack;
    }

    @Override
    public void onBackPressed() {
        // A false result means nothing was popped, so the default back handling runs instead.
        if (!fragmentHelper.pop(true)) {
            super.onBackPressed();
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Touches outside the window do not finish the activity; onTouchEvent covers older
            // platforms that lack this call.
            setFinishOnTouchOutside(false);
        }
        setContentView(R.layout.cysdk_activity_container);

        initFragments(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0. The registry is checked before take, so callback stays
            // null when nothing was registered under the id.
            long callbackId = intent.getLongExtra("callback_id", 0L);
            if (CallbackRegistry.hasCallback(callbackId)) {
                callback = CallbackRegistry.take(callbackId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentHelper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is consumed without calling super, so the default key handling
        // that leads to onBackPressed does not run for the hardware key. onBackPressed still runs
        // when called directly, as the fragments' back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        fragmentHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only before Honeycomb is an ACTION_DOWN outside the window consumed, standing in for
        // setFinishOnTouchOutside(false); every other event goes to the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                || event.getAction() != MotionEvent.ACTION_DOWN
                || !isTouchOutside(this, event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }
}
