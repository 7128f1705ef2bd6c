/*
 * Runtime-permission helper that pairs each request with a callback under a numeric request code.
 * A request method takes a fresh code from `requestId`, stores the callback in `callbackMap`, and
 * then goes one of two ways. If anything is missing, it asks the system. Otherwise it builds an
 * all-granted result and feeds it straight into `dealRequestPermissionsResult`. For system
 * requests, the host's `onRequestPermissionsResult` must forward to
 * `dealRequestPermissionsResult`. That method looks up the callback by code and calls exactly one
 * of its two methods. The shared map is what links the request side to the result side.
 */
package com.lannoria.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.melrevo.log.ZGLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 权限申请帮助类，辅助我们在android 6.0系统中，动态申请权限。
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * Source of request codes. `addAndGet(1)` starts from 0, so the first request gets code 1 and
     * each later request gets the next integer.
     */
    private static AtomicInteger requestId = new AtomicInteger();
    /**
     * Links each request code to its callback until the result is handled. It is a concurrent map
     * because requests may start off the main thread while results arrive on it.
     */
    private static Map<Integer, PermissionCallbacks> callbackMap = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * For each code that has a registered callback, one of these two methods is called once, and
     * then the entry is removed.
     */
    public interface PermissionCallbacks {

        /**
         * 权限申请成功的回调。
         *
         * @param permissions 对应权限
         */
        void onPermissionsGranted(String[] permissions);

        /**
         * 权限申请失败的回调。
         *
         * @param perms 对应权限
         */
        void onPermissionsDenied(String[] perms);
    }

    /**
     * Splits the results into granted and denied. For example, permissions [A, B] with results
     * [GRANTED, DENIED] lead to `onPermissionsDenied([B])`. If every result is granted,
     * `onPermissionsGranted` receives the full array. Codes with no entry in `callbackMap` are
     * ignored, including requests made with a null callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void dealRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (callbackMap.containsKey(requestCode)) {
            PermissionCallbacks callbacks = callbackMap.get(requestCode);
            if (callbacks != null) {
                ZGLog.e(TAG, "check permission callback");
                // An empty result array, or one whose length differs from the permissions, counts
                // as a denial of every requested permission. For instance, an empty request
                // reaches here with two empty arrays and gets `onPermissionsDenied` with an empty
                // array.
                if (grantResults.length >= 1 && permissions.length == grantResults.length) {
                    List<String> reqPermissions = new ArrayList<>();
                    boolean permissionAccept = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionAccept = false;
                            reqPermissions.add(permissions[i]);
                        }
                    }
                    if (!permissionAccept) {
                        ZGLog.e(TAG, "permission denied");
                        int size = reqPermissions.size();
                        String[] denieds = size > 0 ? reqPermissions.toArray(new String[size]) : new String[0];
                        callbacks.onPermissionsDenied(denieds);
                    } else {
                        ZGLog.e(TAG, "permission granted");
                        callbacks.onPermissionsGranted(permissions);
                    }
                } else {
                    callbacks.onPermissionsDenied(permissions);
                }
            }
            // Removing the entry afterwards makes sure a repeated result for the same code does
            // not call the callback again.
            callbackMap.remove(requestCode);
        }
    }

    /**
     * @param context     上下文
     * @param permissions 权限
     * @return 是否有该权限
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        // Always return true for SDK < M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ZGLog.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }
        // Stops at the first permission that is not granted. An empty list leaves the loop
        // untouched and returns true.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // sdk 23才判断权限
    public static boolean needCheckPermissions(Context context) {
        // True only when the context is non-null and both the device and the app's
        // `targetSdkVersion` are 23 or higher. A null context gives false.
        boolean ret = false;
        if (context != null) {
            // targetSdkVersion >= 23(android 6.0)时才会检查
            boolean targetHigerThanM = context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
            boolean sysHigerThanM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (sysHigerThanM && targetHigerThanM) {
                ret = true;
            }
        }
        return ret;

    }


    /**
     * Fakes a system result in which every permission is granted, so that callers of the request
     * methods get their callback through the same path as a real grant.
     */
    private static void notifyAlreadyHasPermissions(final int requestCode, @NonNull final String[] perms) {
        final int[] grantResults = new int[perms.length];
        for (int i = 0; i < perms.length; i++) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 非主线程时切换到主线程处理回调
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dealRequestPermissionsResult(requestCode, perms, grantResults);
                }
            });
        } else {
            // On the main thread the callback runs synchronously, before the calling
            // `requestPermissions` returns.
            dealRequestPermissionsResult(requestCode, perms, grantResults);
        }

    }

    /**
     * 申请权限 。
     * 在Activity中此方法 的调用需要重写onRequestPermissionsResult 方法，并调用
     * 本类中的 dealRequestPermissionsResult 方法处理请求获权限结果
     *
     * @param activity
     * @param perms    权限名字
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(@NonNull Activity activity, PermissionCallbacks callbacks, @NonNull String... perms) {
        // The callback has to be in the map before the checks below run. The already-granted path
        // can call `dealRequestPermissionsResult` synchronously, and that method only finds
        // callbacks that are already stored.
        final int rqId = requestId.addAndGet(1);
        if (callbacks != null) {
            callbackMap.put(rqId, callbacks);
        }
        if (!hasPermissions(activity, perms)) {
            ActivityCompat.requestPermissions(activity, perms, rqId);
        } else {
            notifyAlreadyHasPermissions(rqId, perms);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(@NonNull Activity activity,  @NonNull String... perms) {
        requestPermissions(activity, null, perms);
    }

    /**
     * 申请权限 。
     * 在Fragment中此方法 的调用需要重写onRequestPermissionsResult 方法，并调用
     * 本类中的 dealRequestPermissionsResult 方法处理请求获权限结果
     *
     * @param fragment
     * @param perms    权限名字
     */
    public static void requestPermissions(@NonNull Fragment fragment, PermissionCallbacks callbacks, @NonNull String... perms) {
        final int rqId = requestId.addAndGet(1);
        if (callbacks != null) {
            callbackMap.put(rqId, callbacks);
        }
        // From API M onward, missing permissions are requested through the fragment's own
        // `requestPermissions`. Between HONEYCOMB and M, `hasPermissions` returns true, so control
        // falls through to the granted notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !hasPermissions(fragment.getActivity(), perms)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fragment.requestPermissions(perms, rqId);
            }
            return;
        }

        notifyAlreadyHasPermissions(rqId, perms);
    }

    /**
     * 与 {@link #requestPermissions(Fragment, PermissionCallbacks, String...)} 的区别在于，调用此方法的Fragment为 android.support.v4.app.Fragment
     * @param fragment
     * @param callbacks
     * @param perms
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(@NonNull android.support.v4.app.Fragment fragment, PermissionCallbacks callbacks, @NonNull String... perms) {
        final int rqId = requestId.addAndGet(1);
        if (callbacks != null) {
            callbackMap.put(rqId, callbacks);
        }
        // Reads permission state through the support fragment's context and sends the request
        // through that fragment.
        if (!hasPermissions(fragment.getContext(), perms)) {
            fragment.requestPermissions(perms, rqId);
        } else {
            notifyAlreadyHasPermissions(rqId, perms);
        }
    }

    @TargetApi(23)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /**
     * 校验结果是否都是同意的
     *
     * @param grantResults 结果
     */
    private static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // An empty result set counts as not verified, so true requires at least one result and
            // every result granted.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
