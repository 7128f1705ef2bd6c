/*
 * Turns JSON push descriptions into local notifications for a game. pushMsg parses the JSON into a
 * LocalPushInfo and sets one wake-up alarm per push-time entry; each alarm is a broadcast to
 * LocalNotifyReceiver that carries the id, title, description and protocol. cancelPush parses the
 * same JSON and cancels each alarm by its id. showNotification builds a custom-layout notification
 * whose tap and swipe-away broadcast back to the receiver. onNotificationClicked dispatches the
 * tapped protocol at once and also keeps it in the singleton's mPushProtocol, which onResume
 * consumes once.
 */
package com.lannoria.gamelib.function.localPush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.lannoria.gamelib.R;
import com.lannoria.common.ProtocolDispatcher;
import com.melrevo.annotation.Keep;
import com.melrevo.log.ZGLog;
import com.melrevo.utils.AndroidUtils;
import com.melrevo.utils.JSONUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 本地推送管理类<br>
 * 使用方法:<br>
 * 根据自己需要的方式发送{@link #pushMsg}或者{@link #cancelPush};<br>
 * 接收时，需要在AppActivity对于类加入以下方法<br>
 * public void onGLResume()<br>
 * {<br>
 * super.onGLResume();<br>
 * LocalPushAgent.getInstance().onResume(this);<br>
 * }<br>
 */
@Keep
public class LocalPushAgent {

    /**
     * 推送管理单例
     */
    private static LocalPushAgent sInstance;
    /**
     * Values stored under FIELD_ACTION so LocalNotifyReceiver can tell a scheduled show (1), a tap
     * (2) and a dismissal (3) apart.
     */
    public static final int ACTION_CLEAR = 3;
    public static final int ACTION_CLICK = 2;
    public static final int ACTION_SHOW = 1;
    public static final int ALARM_TAG = 11;
    public static final String FIELD_ACTION = "action";
    /**
     * A string resource id used as the notification id, so every shown notification replaces the
     * previous one instead of stacking.
     */
    private int NOTIFICATION = R.string.local_service_started;

    /**
     * Protocol kept from the last tap, already tagged with protocol_source=push; onResume clears
     * it after one dispatch.
     */
    private String mPushProtocol;

    /**
     * Alarm intent for one push; the push id doubles as the request code, so scheduling the same
     * id again cancels and replaces the earlier PendingIntent.
     */
    private PendingIntent buildNotifyIntent(Context context, int id, String title, String des, String protocol) {
        Intent intent = new Intent();
        intent.setClass(context, LocalNotifyReceiver.class);
        intent.putExtra(FIELD_ACTION, ACTION_SHOW);
        intent.putExtra("push_id", id);
        intent.putExtra("push_title", title);
        intent.putExtra("push_des", des);
        intent.putExtra("push_protocol", protocol);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Extras-free variant used only for cancelling; it targets the same receiver with the same
     * request code that buildNotifyIntent used for that id.
     */
    private PendingIntent buildPendingIntent(Context context, int action, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, LocalNotifyReceiver.class);
        intent.putExtra(FIELD_ACTION, action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Full-extras variant for the tap and delete intents; the caller supplies distinct request
     * codes so the two intents don't cancel each other.
     */
    private PendingIntent buildPendingIntent(Context context, int action, int requestCode, int pushId, String title, String des, String protocol) {
        Intent intent = new Intent();
        intent.setClass(context, LocalNotifyReceiver.class);
        intent.putExtra(FIELD_ACTION, action);
        intent.putExtra("push_id", pushId);
        intent.putExtra("push_title", title);
        intent.putExtra("push_des", des);
        intent.putExtra("push_protocol", protocol);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private RemoteViews buildRemoteViews(Context context, String title, String des) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.cy_push_notification);
        remoteViews.setTextViewText(R.id.tv_push_title, title);
        remoteViews.setTextViewText(R.id.tv_push_descr, des);
        // The app icon may be any Drawable; it is rendered to a bitmap when it is not a BitmapDrawable.
        Bitmap bitmap = drawableToBitmap(AndroidUtils.getAppIcon(context));
        remoteViews.setImageViewBitmap(R.id.iv_ic_game, bitmap);
        return remoteViews;
    }

    /**
     * Returns the drawable's own bitmap when it has one; otherwise it draws the drawable onto a
     * new ARGB bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes can be -1 for drawables without a size, and createBitmap rejects sizes
        // below 1, so each side is clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void cancelAlarm(Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = buildPendingIntent(context, ACTION_SHOW, id);
        am.cancel(pi);
    }

    /**
     * 获取本地推送单例
     */
    public static synchronized LocalPushAgent getInstance() {
        if (sInstance == null) {
            sInstance = new LocalPushAgent();
        }

        return sInstance;

    }

    /**
     * Returns null when the string doesn't yield a JSON object or Gson fails to map it, and
     * callers then skip all work.
     */
    private LocalPushInfo getLocalPushInfo(String jsonStr) {
        LocalPushInfo pushInfo = null;
        JSONObject jsonObject = JSONUtils.string2JSON(jsonStr);
        if (jsonObject != null) {
            try {
                pushInfo = new Gson().fromJson(jsonObject.toString(), LocalPushInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pushInfo;
    }

    /**
     * time is a delay in milliseconds from now, not a clock time: with time 3600000 the alarm
     * fires one hour after this call, even if the device is asleep.
     */
    private void setAlarm(Context context, long time, int id, String title, String des, String protocol) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = buildNotifyIntent(context, id, title, des, protocol);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
        ZGLog.v("pushdev", id + "  time " + time);
    }

    /**
     * 取消接受推送
     *
     * @param context
     * @param jsonString 推送JSON
     */
    public void cancelPush(Context context, String jsonString) {
        // A null result from malformed JSON makes this a no-op; otherwise the push_time list must
        // be present, since its size is read without a null check.
        LocalPushInfo info = getLocalPushInfo(jsonString);
        if (info != null) {
            for (int i = 0; i < info.getPushTimes().size(); i++) {
                cancelAlarm(context, info.getPushTimes().get(i).getId());
            }
        }
    }

    /**
     * @param time 格式 hh:mm
     */
    public long getNextDayTimesmorning(String time) {
        // Builds tomorrow's date as text, appends the given time and parses it in the default time
        // zone; "08:30" on the 4th gives the 5th at 08:30 in epoch milliseconds.
        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dataformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long s = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);

        try {
            s = dataformat2.parse(dataformat.format(calendar.getTime()) + " " + time).getTime();
        } catch (ParseException e) {
            // A time that doesn't match HH:mm lands here and the method returns 0.
            e.printStackTrace();
        }
        return s;

    }

    /**
     * @param time 格式 hh：mm
     */
    public long getTimesmorning(String time) {
        // Same as getNextDayTimesmorning but for today, so a time already past gives a moment in
        // the past; a parse failure also returns 0.
        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dataformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long s = 0;

        try {
            s = dataformat2.parse(dataformat.format(new Date()) + " " + time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 用户点击了状态栏通知时需要执行此方法，执行相应protocol所对应的操作
     *
     * @param context
     * @param protocol 协议
     */
    public void onNotificationClicked(Context context, String protocol) {
        ZGLog.v("pushdev", "点击了通知栏");
        // An empty or null protocol is ignored and leaves any earlier mPushProtocol in place.
        if (!TextUtils.isEmpty(protocol)) {
            mPushProtocol = protocol + (protocol.contains("?") ? "&" : "?") + "protocol_source=push";
            ProtocolDispatcher.handleProtocolPush(context, mPushProtocol);
        }
    }

    /**
     * 用户手动将通知栏消息移除时，需要执行此方法，具体方法在此类中完成
     */
    public void onNotificationDismissed(Context context) {
        ZGLog.v("pushdev", "移除了通知栏");
    }

    /**
     * 用户手动点击通知栏消息后，游戏程序启动并运行，该消息需要执行相应的操作
     *
     * @param context
     */
    public void onResume(Context context) {
        // The field is cleared before dispatching, so the stored protocol is handled at most once,
        // even if dispatch triggers another resume.
        if (!TextUtils.isEmpty(mPushProtocol)) {
            String protocol = new String(mPushProtocol);
            mPushProtocol = null;
            ProtocolDispatcher.handleProtocol(context, protocol);
        }
    }

    /**
     * 设置推送通知
     *
     * @param context
     * @param jsonString 推送JSON
     */
    public void pushMsg(Context context, String jsonString) {
        LocalPushInfo info = getLocalPushInfo(jsonString);
        if (info != null) {
            // setAlarmTask reads pushTimes and content without null checks, so the parsed JSON
            // must contain both.
            setAlarmTask(context, info);
        }
    }

    /**
     * 设置通知栏通知
     *
     * @param context   上下文
     * @param pushInfo 推送信息
     */
    public void setAlarmTask(Context context, LocalPushInfo pushInfo) {
        // Every entry shares the title, description and protocol; only the delay and id differ,
        // and a repeated id keeps just its last alarm.
        for (int i = 0; i < pushInfo.getPushTimes().size(); i++) {
            setAlarm(context, pushInfo.getPushTimes().get(i).getTime(), pushInfo.getPushTimes().get(i).getId(), pushInfo.getContent().getPushTitle(), pushInfo.getContent().getPushDescr(), pushInfo.getProtocol());
        }
    }

    /**
     * 显示通知栏对象
     *
     * @param context
     * @param pushId
     * @param title
     * @param descr
     * @param protocol
     */
    public void showNotification(Context context, int pushId, String title, String descr, String protocol) {
        RemoteViews remoteViews = buildRemoteViews(context, title, descr);

        // Request codes come from the current time cast to int, with the delete intent one higher,
        // so tap and dismissal get separate PendingIntents; the max priority and auto-cancel make
        // the notification show prominently and vanish when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat).setContent(remoteViews).setContentIntent(buildPendingIntent(context, ACTION_CLICK, (int) System.currentTimeMillis(), pushId, title, descr, protocol)).setDeleteIntent(buildPendingIntent(context, ACTION_CLEAR, (int) (System.currentTimeMillis() + 1), pushId, title, descr, protocol)).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);

        Notification notification = builder.build();
        // Sets the custom layout again on the built notification so the RemoteViews apply whatever
        // the builder did with setContent.
        notification.contentView = remoteViews;
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Send the notification.
        // We use a string id because it is a unique number.
        m.notify(NOTIFICATION, notification);
    }

}
