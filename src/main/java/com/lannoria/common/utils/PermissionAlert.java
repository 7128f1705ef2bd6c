/*
 * Shows permission prompts as AlertDialogs titled with the app name, or with a fallback string
 * when that name is empty. jumpSettings sends the user to the system settings page for this app.
 * It reports back through Callback when an activity of the app next resumes, or reports a cancel.
 * showPermissionDialogTips offers only a confirm button, which asks for the given permissions
 * again through PermissionUtils.
 */
package com.lannoria.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannoria.zgsdk.R;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;

public class PermissionAlert {
    public static final String TAG = "PermissionAlert";

    /**
     * 用户必须授权后才能使用
     * 
     */
    public static void jumpSettings(final Activity activity, String msg, final Callback callback) {

        final String appName = AndroidUtils.getAppName(activity);

        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(appName)
                        ? activity.getString(R.string.cysdk_permission_dialog_tips)
                        : appName)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.cysdk_permission_dialog_shouquan),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings page is opened first, and then a one-shot lifecycle
                                // listener is registered on the Application so the app can notice
                                // the return.
                                launchAppDetailsSettings(activity);
                                dialog.dismiss();

                                final Application application = activity.getApplication();
                                application.registerActivityLifecycleCallbacks(
                                        new Application.ActivityLifecycleCallbacks() {
                                            @Override
                                            public void onActivityCreated(Activity activity,
                                                    Bundle savedInstanceState) {}

                                            @Override
                                            public void onActivityDestroyed(Activity activity) {}

                                            @Override
                                            public void onActivityPaused(Activity activity) {}

                                            @Override
                                            public void onActivityResumed(Activity activity) {
                                                // Unregistering before calling back makes onFinish
                                                // run once, on the first resume of any activity of
                                                // the app after the listener was registered.
                                                application.unregisterActivityLifecycleCallbacks(this);
                                                ZGLog.e(TAG, "return game callback");
                                                callback.onFinish();

                                            }

                                            @Override
                                            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {}

                                            @Override
                                            public void onActivityStarted(Activity activity) {}

                                            @Override
                                            public void onActivityStopped(Activity activity) {}
                                        });

                            }
                        })
                .setNegativeButton(activity.getString(R.string.cy_dialog_button2),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ZGLog.i(TAG, "用户点击取消");
                                dialog.dismiss();
                                // dismiss does not trigger the OnCancelListener, so this path
                                // reports only one cancel.
                                callback.onCancel("user click cancel");
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached when the dialog is cancelled other than through a button, such
                        // as by back. The message differs from the button path's, so callers can
                        // tell the two apart.
                        ZGLog.i(TAG, "用户取消授权");
                        dialog.dismiss();
                        callback.onCancel("user back cancel");
                    }
                }).show();
    }

    /**
     * 跳转到系统的单个应用权限设置
     * 
     */
    private static void launchAppDetailsSettings(Context context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page, and NEW_TASK lets the activity
        // start even from a non-activity context.
        i.setData(Uri.parse("package:" + context.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 显示不带取消选项的弹窗提示对话框
     * 
     */
    public static void showPermissionDialogTips(Activity activity, String msg,
            PermissionUtils.PermissionCallbacks callback, String... perms) {
        String appName = AndroidUtils.getAppName(activity);
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(appName)
                        ? activity.getString(R.string.cysdk_permission_dialog_tips) : appName)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.cy_dialog_button1),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Permissions are requested only after the user confirms. No cancel
                            // listener is set, so closing the dialog by back calls nothing.
                            PermissionUtils.requestPermissions(activity, callback, perms);
                        })
                .show();
    }

    /**
     * At most one of these runs per jumpSettings dialog: onFinish after the next resume that
     * follows the settings button, or onCancel with a reason text.
     */
    public interface Callback {
        void onFinish();

        void onCancel(String msg);
    }
}
