/*
 * Reads the stored GDPR state from the SDK's SharedPreferences: the server's "needs check" flag
 * and gaid permission, which GdprHelper writes, and the user's status, stored as an enum ordinal.
 * Status 0 means unknown, 1 accepted and 2 refused, and an absent status reads as 0.
 */
package com.up.ads.tool;

import android.content.Context;

import com.sm.up.decode.UpDecode;

public class AccessPrivacyInfoManager {
    public final static String KEY_GDPR_CHECK = "key_gdpr_check";
    public final static String KEY_GDPR_STATUS = "key_gdpr_status";
    public final static String KEY_GDPR_GAID = "key_gdpr_gaid";
    public final static String KEY_GDPR_MESSAGE = "key_gdpr_message";

    /**
     * The ordinal is what gets stored, so reordering these constants would change the meaning of
     * saved values.
     */
    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,  //未确认
        UPAccessPrivacyInfoStatusAccepted,//用户点击同意
        UPAccessPrivacyInfoStatusDefined; //用户点击拒绝  (已定义)

        // 越界时返回未确认
        public static UPAccessPrivacyInfoStatusEnum valueOf(int i) {
            try {
                return values()[i];
            } catch (Throwable e) {
                return UPAccessPrivacyInfoStatusUnkown;
            }
        }
    }

    /**
     * Every helper gets the application context, so an Activity passed in is not held on to.
     */
    public static void init(Context context) {
        DeviceInfoHelper.init(context.getApplicationContext());
        UpDecode.initWithContext(context.getApplicationContext());
        TrackingHelper.initConfigMap();
    }

    /**
     * 是否需要用户手动确认GDPR信息
     */
    public static boolean isPrivacyInfoNeedAsk(Context context) {
        if (context == null)
            return false;
        // The flag defaults to false and a missing status to 0, so the user is asked only when the
        // server asked for a check and no choice has been stored.
        boolean need = SpHelper.getBooleanWithDefault(context, KEY_GDPR_CHECK, false);
        int status = SpHelper.getInt(context, KEY_GDPR_STATUS);
        return need && (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal());
    }

    /**
     * 用户确认GDPR状态
     */
    public static boolean isPrivacyInfoAccepted(Context context) {
        if (context == null)
            return false;
        int status = SpHelper.getInt(context, KEY_GDPR_STATUS);
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal())
            return false;
        else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal()) {
            return true;
        } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal()) {
            // With no choice stored, consent counts as given unless the server requires a check.
            boolean need = SpHelper.getBooleanWithDefault(context, KEY_GDPR_CHECK, false);
            if (!need)
                return true;
            else
                return false;
        } else {
            // Any stored value outside 0–2 counts as not accepted.
            return false;
        }
    }

    /**
     * 用户点击拒绝-true,反之-false
     */
    public static boolean isPrivacyInfoDefined(Context context) {
        if (context == null)
            return false;
        int status = SpHelper.getInt(context, KEY_GDPR_STATUS);
        return (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal());
    }

    /**
     * 是否允许获取gaid,即是否允许获取设备权限信息
     */
    public static boolean isGetGaidAllowed(Context context) {
        // Defaults to true when the server has not answered, and also for a null context, since
        // SpHelper returns the default then.
        return SpHelper.getBooleanWithDefault(context, KEY_GDPR_GAID, true);
    }
}
