package com.draledex.lib.services.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draledex.lib.notifications.MyNotificationManager;

/**
 * Fired by the alarm TrackerService sets when the app goes to sleep: shows the "we miss you"
 * notification and sets the next alarm, further away each time (7, 15, then 30 days).
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("show_connect_notification".equals(intent.getAction())) {
            MyNotificationManager.getInstance(context.getApplicationContext()).alertConnexion();
            TrackerService.configAlarmAwayNotification(context.getApplicationContext());
        }
    }
}
