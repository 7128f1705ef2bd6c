/*
 * Sends one SMS text, picking the sending path by platform level. Below API 23 it uses the default
 * `SmsManager`. From 23 up it uses the manager bound to the first active subscription. Each branch
 * then files a report through `ReportConstant.reportData`.
 */
package com.lannoria.common.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.lannoria.platform.define.ReportConstant;
import com.melrevo.annotation.Keep;

import java.util.List;

@Keep
public class SendMessageUtil {
    public static void checkVersionAndSendSms(Context context,
                                              String destinationAddress,
                                              String text,
                                              PendingIntent sentIntent,
                                              PendingIntent deliveryIntent) {
        // Below 23 the default manager sends directly. Otherwise `sendSms` chooses a subscription
        // first.
        if(Build.VERSION.SDK_INT<23){  //兼容6.0以上系统发送短信
            SmsManager.getDefault().sendTextMessage(destinationAddress, null, text, sentIntent, deliveryIntent);
            ReportConstant.reportData(8, 8001,
                    "6.0以上手机使用新方法");
        }else {
            sendSms(context,destinationAddress, text, sentIntent, deliveryIntent);
            ReportConstant.reportData(8, 8002,
                    "6.0以下手机直接调用直接调用系统的发送短信");
        }
    }
    @SuppressLint("NewApi")
    public static void sendSms(Context context, String destinationAddress, String scAddress, PendingIntent sentIntent, PendingIntent deliveryIntent){
        SubscriptionManager localSubscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // If there is no active subscription, or the list is null, the method returns without
        // sending, and neither `PendingIntent` is fired.
        List localList = localSubscriptionManager.getActiveSubscriptionInfoList();
        if (localList == null || localList.isEmpty()) {
            return;
        }
        // Only the first active subscription is used; any other SIMs in the list are ignored.
        SubscriptionInfo simInfo = (SubscriptionInfo) localList.get(0);
        if (simInfo != null){
            SmsManager localSmsManager = SmsManager.getSmsManagerForSubscriptionId(simInfo.getSubscriptionId());
            // The value passed here is the method's `scAddress` parameter, which
            // `checkVersionAndSendSms` fills with the message text.
            localSmsManager.sendTextMessage(destinationAddress, null, scAddress, sentIntent, deliveryIntent);
        }
    }
}
