/*
 * Reads the action code from each broadcast and hands it to the matching method of the
 * LocalPushAgent singleton. Showing gets the id, title, text and protocol extras, a click gets
 * only the protocol, and a removal gets just the context.
 */
package com.lannoria.gamelib.function.localPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes LocalPushAgent's broadcasts: the alarm (show the notification), a click on it, and its
 * removal.
 */
public class LocalNotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action extra reads as 0. If no ACTION constant is 0, such a broadcast falls to
        // the default branch and does nothing.
        int action = intent.getIntExtra(LocalPushAgent.FIELD_ACTION, 0);
        String protocol = intent.getStringExtra("push_protocol");
        switch (action) {
            case LocalPushAgent.ACTION_SHOW:
                // A missing id extra becomes 0, and missing string extras arrive as null.
                LocalPushAgent.getInstance().showNotification(context, intent.getIntExtra("push_id", 0),
                        intent.getStringExtra("push_title"), intent.getStringExtra("push_des"), protocol);
                break;
            case LocalPushAgent.ACTION_CLICK:
                LocalPushAgent.getInstance().onNotificationClicked(context, protocol);
                break;
            case LocalPushAgent.ACTION_CLEAR:
                LocalPushAgent.getInstance().onNotificationDismissed(context);
                break;
            default:
                break;
        }
    }
}
