/*
 * Shows a privacy prompt whose text comes from a stored preference and passes the player's answer
 * to a callback held in a static field. The callback must be registered with setStatusCallBack or
 * start before the activity is launched. Each answer path goes through answer, which takes and
 * clears the callback under the class lock, so one registration is answered at most once. A later
 * tap or back press finds nothing to call.
 */
package com.up.ads.wrapper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.up.ads.UPAdsSdk;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.SpHelper;

/**
 * The privacy prompt asked before an ad plays: the server's message with "accept" and "refuse".
 * Either answer goes to the callback registered before the start, once; back counts as refuse.
 */
public class UPAccessPrivacyInfoNotifyActivity extends Activity {
    /**
     * Shared by all instances and read or written only through the synchronized static methods, so
     * the class lock guards it.
     */
    private static UPAdsSdk.UPAccessPrivacyInfoStatusCallBack sCallBack;

    /** The callback of the next prompt. */
    public static synchronized void setStatusCallBack(UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack) {
        sCallBack = callBack;
    }

    /** The same as setStatusCallBack; the caller starts the activity. */
    public static void start(UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack) {
        setStatusCallBack(callBack);
    }

    /**
     * Reading and clearing happen in one step under the lock. A second answer, such as a double
     * tap or back after a button, gets null and calls nothing.
     */
    private static synchronized UPAdsSdk.UPAccessPrivacyInfoStatusCallBack takeCallBack() {
        UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack = sCallBack;
        sCallBack = null;
        return callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Helper.getResId(this, "layout", "ad_activity_privacy"));
        TextView message = (TextView) findViewById(Helper.getResId(this, "id", "ad_privacy_message"));
        // If the stored message is empty or absent, the text the layout already holds stays on
        // screen.
        String text = SpHelper.getString(this, AccessPrivacyInfoManager.KEY_GDPR_MESSAGE);
        if (!TextUtils.isEmpty(text)) {
            message.setText(text);
        }
        findViewById(Helper.getResId(this, "id", "ad_privacy_accept")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        findViewById(Helper.getResId(this, "id", "ad_privacy_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean accepted) {
        UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callBack = takeCallBack();
        // The activity finishes before the callback runs, and it finishes even when no callback
        // was registered.
        finish();
        if (callBack != null) {
            if (accepted) {
                callBack.onAccessPrivacyInfoAccepted();
            } else {
                // Every refusal, whether from the refuse button or from back, reaches
                // onAccessPrivacyInfoDefined.
                callBack.onAccessPrivacyInfoDefined();
            }
        }
    }
}
