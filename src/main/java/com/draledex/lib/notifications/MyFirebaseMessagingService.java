/*
 * Handles incoming push messages in two stages. First it syncs the locally stored deleted and read
 * notification ids with the server through ObservableTask, counting the started tasks in
 * mtaskNotificationInQueue. update receives each finished task's id, decrements the count and
 * requests the notification list once the count reaches zero; when nothing is pending, the list is
 * requested at once. Then the message's type selects an analytics event and a
 * MyNotificationManager call for its group of types.
 */
package com.draledex.lib.notifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draledex.R;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.provider.Notification;

import java.util.Observable;
import java.util.Observer;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements Observer {

    private static final String ARG_NOTIFICATION_TYPE = "type";

    /**
     * Number of read or delete sync tasks started but not yet reported to update. It is an
     * instance field, so counts from several messages handled by the same service instance add up.
     */
    private int mtaskNotificationInQueue=0;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Logs only whether a token arrived, never its value.
        Log.e("MyFirebaseMessagingServ", "token --> " + (s != null ? "received" : "null"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        SharedPreferences PrefsDeletedNotif = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both strings are empty when nothing is pending; a non-empty value is passed unchanged as
        // the task payload.
        String mDeletedNotificationsIds = PrefsDeletedNotif.getString("key_deleted_notifications_ids", "");
        String mReadedNotificationsIds = PrefsDeletedNotif.getString("key_readed_notifications_ids", "");

        // Sync pending deleted/read notifications before refreshing the unread count
        if (!mDeletedNotificationsIds.isEmpty()) {
            // Both increments happen before either task is created. With deleted and read ids both
            // pending, the count is 2, the first report brings it to 1, and the refresh waits for
            // the second.
            mtaskNotificationInQueue++;

            if (!mReadedNotificationsIds.isEmpty()) {
                mtaskNotificationInQueue++;

                ObservableTask mObservableTask = new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, mReadedNotificationsIds, null);
                mObservableTask.addObserver(MyFirebaseMessagingService.this);

            }

            ObservableTask mObservableTask = new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_DELETED, mDeletedNotificationsIds, null);
            mObservableTask.addObserver(MyFirebaseMessagingService.this);

        }
        else {

            if (!mReadedNotificationsIds.isEmpty()) {

                mtaskNotificationInQueue++;

                ObservableTask mObservableTask = new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, mReadedNotificationsIds, null);
                mObservableTask.addObserver(MyFirebaseMessagingService.this);


            } else {
                // Nothing to sync, so the notification list is requested at once, with no observer
                // attached.
                new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, null);
            }
        }

        // A message without a type is ignored.
        if (remoteMessage.getData().get(ARG_NOTIFICATION_TYPE) == null) {
            return;
        }

        // The unread count for this type is read from the local store before the switch, but only
        // the MESSENGER_NEWMESSAGE branch passes it on.
        int unreadCountOfType = Notification.Notifications.getNumberOfNotificationWithTypeNotOpen(getBaseContext(), remoteMessage.getData().get(ARG_NOTIFICATION_TYPE));


        // Messages without a type returned above, so the switch never sees null.
        // Unknown types are ignored.
        switch (remoteMessage.getData().get(ARG_NOTIFICATION_TYPE)) {
            case "MESSENGER_NEWMESSAGE":

                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_ACTION_MESSAGING), getString(R.string.GA_NOTIFICATION_GET));

                MyNotificationManager.getInstance(getApplicationContext()).newMessageReceived(remoteMessage, unreadCountOfType);
                break;
            case "EVENT_DATE_UPDATED":
            case "EVENT_WILL_START":
            case "EVENT_CANCELED":
            case "EVENT_REPLAY_AVAILABLE":
            case "EVENT_CREATED":
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_NOTIFICATION_GET));
                // All five event types reach the manager with the same type string,
                // EVENT_WILL_START.
                MyNotificationManager.getInstance(getApplicationContext()).newNotifEvent(remoteMessage, "EVENT_WILL_START");
                break;
            case "CAMPUS_DATE_UPDATED":
            case "CAMPUS_INFO": {

                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_EVENT_CAMPUS), getString(R.string.GA_NOTIFICATION_GET));

                // Both campus types reach the manager as CAMPUS_INFO.
                MyNotificationManager.getInstance(getApplicationContext()).newNotifEventCampus(remoteMessage, "CAMPUS_INFO");
                break;
            }

            case "BLOG": {
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_NOTIFICATION_GET));

                MyNotificationManager.getInstance(getApplicationContext()).newBlogArticle(remoteMessage);
                break;
            }

            case "FORUM_COMMENT":
            case "FORUM_POST":
            case "FORUM_REPLY": {

                // The forum notification and its analytics event are both skipped when the
                // switch_key_preference_forum preference is false; an unset preference counts as
                // true.
                if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("switch_key_preference_forum", true)) {
                    Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_NOTIFICATION_GET));

                    MyNotificationManager.getInstance(getApplicationContext()).newNotif(remoteMessage, "FORUM_COMMENT", "FORUM", getString(R.string.notif_channel_label_forum));
                }

                break;
            }

            case "WALL_COMMENT_LIKE":
            case "WALL_COMMENT":
            case "WALL_POST":
            case "WALL_LIKE": {

                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_ACTION_WALL), getString(R.string.GA_NOTIFICATION_GET));

                // The four wall types share the WALL_COMMENT type string, the WALL argument and
                // the wall channel label.
                MyNotificationManager.getInstance(getApplicationContext()).newNotif(remoteMessage, "WALL_COMMENT", "WALL", getString(R.string.notif_channel_label_wall));
                break;
            }

            case "WG_COMMENT_LIKE":
            case "WG_COMMENT":
            case "WG_POST":
            case "WG_LIKE": {

                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_ACTION_WG), getString(R.string.GA_NOTIFICATION_GET));

                // WG types pass WG_POST as the type but reuse the WALL argument and the wall
                // channel label of the wall branch.
                MyNotificationManager.getInstance(getApplicationContext()).newNotif(remoteMessage, "WG_POST", "WALL", getString(R.string.notif_channel_label_wall));
                break;

            }
            default:
                break;
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a task id as text: a non-numeric value throws NumberFormatException, and
        // null data throws NullPointerException.
        int mTaskFils = Integer.parseInt(data.toString());


        // Only reports from the read and delete sync tasks change the count; any other id reaching
        // update is ignored.
        if (mTaskFils == ObservableTask.POST_NOTIFICATION_READED || mTaskFils == ObservableTask.POST_NOTIFICATION_DELETED) {
            mtaskNotificationInQueue--;

            // All pending sync tasks are done: refresh the unread count
            if (mtaskNotificationInQueue == 0) {
                // Issued only once both sync tasks counted for this service have reported back.
                new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, null);
            }

        }

    }
}
