package com.draledex.lib.services.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.Observable;
import java.util.Observer;

/**
 * class to track the foreground Activity to detect app is deep sleep
 */
public class TrackerService extends Service {


    /**
     * Runs on the background HandlerThread created in onCreate, so the delayed sleep messages are
     * handled off the main thread.
     */
    private ServiceHandler mServiceHandler; //handler to used to handle delayed message
    /**
     * 5000 ms = 5 s after unbind before the app is treated as asleep.
     */
    private static final int FIVE_SECONDS = 5000;
    /**
     * 300000 ms = 5 min after unbind before the app is treated as in deep sleep.
     */
    private static final long FIVE_MINUTES = 300000;
    private final static int MESSAGE_APP_SLEEP = 0; // indicate the message is used for our app will be in sleep in 5 seconds
    private final static int MESSAGE_APP_DEEP_SLEEP = 1; // indicate the message is used for our app will be in deep sleep in 5 minutes
    /**
     * Raised for each server task started while handling sleep and lowered in update(); the
     * service stops only when this is back at 0 after deep sleep.
     */
    private int mTaskInQueue = 0; //count the number of tasks started to refresh data on server
    private boolean mIsDeepSleep = false; //bolean to indicate the service is deep sleeping

    public void onCreate() {
        MyLogs.t(" TrackerService onCreate ");

        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        MyLogs.t(" TrackerService started ");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLogs.t(" TrackerService binded ");

        // A client binding again means the app is back, so both pending sleep messages are
        // dropped. The away alarm is cancelled and its level reset to 0.
        mServiceHandler.removeMessages(MESSAGE_APP_SLEEP);
        mServiceHandler.removeMessages(MESSAGE_APP_DEEP_SLEEP);
        cancelAlarmAwayNotification();

        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        MyLogs.t(" TrackerService rebinded ");

        mServiceHandler.removeMessages(MESSAGE_APP_SLEEP);
        mServiceHandler.removeMessages(MESSAGE_APP_DEEP_SLEEP);
        cancelAlarmAwayNotification();
        super.onRebind(intent);
    }

    /**
     * configure AlarmManager to display notification after a specific time of inactivity
     * @param context
     */
    public static void configAlarmAwayNotification(Context context) {
        Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        alarmIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarmIntent.setAction("show_connect_notification");

        // Request code 2, component and action must match cancelAlarmAwayNotification() so both
        // build the same PendingIntent. FLAG_CANCEL_CURRENT replaces any earlier one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // customize the alarm time according to the args level (meaning how much the activity is inactive since last time)
        int delay = PreferenceManager.getDefaultSharedPreferences(context).getInt("alarm_repeat_level", 0);
        long delayFactor; //number of milli second for specific delayFactor of repeat
        switch (delay) {
            case 0:
                delayFactor = AlarmManager.INTERVAL_DAY * 7;
            break;
            case 1:
                delayFactor = AlarmManager.INTERVAL_DAY * 15;
                break;
            default:
                delayFactor = AlarmManager.INTERVAL_DAY * 30;
                break;
        }

        // Measured from elapsedRealtime, so time spent asleep counts and the device is woken when
        // it fires.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayFactor, pi);
        // Stored for the next call. Levels above 2 keep growing but still map to 30 days.
        delay += 1;
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt("alarm_repeat_level", delay).apply();
    }

    /***
     * cancel the AlarmManager set to display notification
     */
    public void cancelAlarmAwayNotification() {
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmManagerBroadcastReceiver.class);
        alarmIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarmIntent.setAction("show_connect_notification");

        // Matches the intent used in configAlarmAwayNotification (same component, action and
        // request code 2), so cancel() finds that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        am.cancel(pi);
        // The next away period starts again at the 7-day delay.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putInt("alarm_repeat_level", 0).apply();
    }

    /**
     * send delayed messages indicate our app will be in sleep in 5 seconds, or in deep sleep mode in 5 minutes
     * @param intent the intent to unbind to the service
     * @return true, so that onRebind is called when a client binds again
     */
    @Override
    public boolean onUnbind(Intent intent) {
        MyLogs.t(" TrackerService onUnBind ");
        // Both delays start from the same unbind. A bind or rebind before they fire removes them.
        mServiceHandler.sendEmptyMessageDelayed(MESSAGE_APP_SLEEP, FIVE_SECONDS);
        mServiceHandler.sendEmptyMessageDelayed(MESSAGE_APP_DEEP_SLEEP, FIVE_MINUTES);

        // Returning true makes later binds go through onRebind instead of onBind.
        return true;
    }

    @Override
    public void onDestroy() {
        MyLogs.t(" TrackerService destroyed ");
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Handler for TrackingService of app : update
     */
    private final class ServiceHandler extends Handler implements Observer {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_APP_DEEP_SLEEP) {
                // Set before the count check so that update() can stop the service when the last
                // running task finishes.
                mIsDeepSleep = true;
                MyLogs.t("TrackerService - Handler receive message for MESSAGE_APP_DEEP_SLEEP");
                ReportConnection.getInstance().onAppDeepSleep();
                // verify no more tasks launched, so we can kill the service
                if (mTaskInQueue == 0) {
                    stopSelf();
                }
            } else if (msg.what == MESSAGE_APP_SLEEP) {
                MyLogs.t(" TrackerService - Handler receive message for MESSAGE_APP_SLEEP");
                configAlarmAwayNotification(getApplicationContext());
                // The returned value is added to the count, so update() is expected once for each
                // task it reports.
                mTaskInQueue += ReportConnection.getInstance().onAppSleep(this);

                // send the locally saved notification ids (deleted and read) to the server
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                String list = pref.getString("key_deleted_notifications_ids", "");
                // An empty string means no ids are saved, so no task is started and nothing is
                // counted.
                if (!list.isEmpty()) {
                    // The count is raised before the task is created. Its update() then always has
                    // a matching increment.
                    mTaskInQueue++;
                    new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_DELETED, list, null).addObserver(this);
                }
                list = pref.getString("key_readed_notifications_ids", "");
                if (!list.isEmpty()) {
                    mTaskInQueue++;
                    new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, list, null).addObserver(this);
                }

            }
        }

        @Override
        public void update(Observable observable, Object o) {
            // The service stops only after deep sleep has been reached and no task is left.
            mTaskInQueue--;
            if (mTaskInQueue == 0 && mIsDeepSleep) {
                stopSelf();
            }
        }
    }

}
