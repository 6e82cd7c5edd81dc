/*
 * Builds and posts Android notifications for Firebase Cloud Messaging push payloads, and each
 * notification opens a main activity whose class is loaded by name from a string resource. A
 * lazily created singleton holds the context, the system NotificationManager, that activity class,
 * a list of strings read back from a private file, and a new-message counter mirrored in default
 * SharedPreferences. getInstance has to run before the instance methods, because init sets every
 * field they use and registers the channels. Each posting method builds a click intent carrying
 * type, target id and notification id extras, wraps it in a PendingIntent, and passes it to one of
 * three builder templates. It then sets a channel and posts under either a fixed id or the id sent
 * in the payload.
 */
package com.draledex.lib.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.draledex.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MyNotificationManager {
    /**
     * Fixed notification ids: posting again under the same id replaces the notification already
     * shown with it, so only one new-message summary and one blog article are visible at a time.
     */
    private static final int ID_NEW_MESSAGES = 0;
    private static final int ID_NEW_BLOG_ARTICLE = 1;
    public static final int ID_FORUM_ANSWER = 2;
    public static final int ID_WALL_COMMENT = 3;
    /**
     * CHANNEL_ID_MESSAGERIE holds the same string as NOTIFICATION_TYPE_MESSAGE, which is why
     * newMessageReceived can pass the type as its channel id and still land on the channel created
     * in createAllChannels.
     */
    public static final String CHANNEL_ID_MESSAGERIE = "MESSENGER_NEWMESSAGE";
    public static final String CHANNEL_ID_BLOG = "BLOG";
    public static final String CHANNEL_ID_WALL = "WALL";
    public static final String CHANNEL_ID_FORUM = "FORUM";
    public static final String CHANNEL_ID_EVENTS = "EVENTS";
    /**
     * Set only by init, on the first getInstance call.
     */
    private static MyNotificationManager ourInstance;

    /**
     * Loaded from the preference key "arg_nb_new_message" (default 0); within this class it is
     * otherwise only set back to 0, together with that preference.
     */
    private int mCurrentNumberForReceivedMessages = 0;

    /**
     * Target class of every click intent; it stays null if the name in R.string.main_activity
     * cannot be loaded, because init only prints that exception.
     */
    public Class mMainActivity;

    /**
     * Replaced by the list deserialized from the private file "receivedMessageInfos" when it can
     * be read; otherwise it keeps this empty list.
     */
    private ArrayList<String> mMessagesInfo = new ArrayList<>();
    private Context mContext;
    private NotificationManager mNotifManager;

    // NOTIFICATION FIREBASE
    public static final String NOTIFICATION_TYPE_MESSAGE = "MESSENGER_NEWMESSAGE";
    public static final String NOTIFICATION_TYPE_APP_UPDATE = "APP_UPDATE";
    // BLOG
    public static final String NOTIFICATION_TYPE_BLOG = "BLOG";
    // EVENT
    public static final String NOTIFICATION_TYPE_EVENT_CREATED = "EVENT_CREATED";
    public static final String NOTIFICATION_TYPE_EVENT_DATE_UPDATED = "EVENT_DATE_UPDATED";
    public static final String NOTIFICATION_TYPE_EVENT_CANCELED = "EVENT_CANCELED";
    public static final String NOTIFICATION_TYPE_EVENT_REPLAY_AVAILABLE = "EVENT_REPLAY_AVAILABLE";
    public static final String NOTIFICATION_TYPE_EVENT_WILL_START = "EVENT_WILL_START";

    public static final String NOTIFICATION_TYPE_EVENT_CAMPUS_INFO = "CAMPUS_INFO";
    public static final String NOTIFICATION_TYPE_EVENT_CAMPUS_DATE_UPDATED = "CAMPUS_DATE_UPDATED";
    // FORUM
    public static final String NOTIFICATION_TYPE_FORUM_COMMENT = "FORUM_COMMENT";
    public static final String NOTIFICATION_TYPE_FORUM_POST = "FORUM_POST";
    public static final String NOTIFICATION_TYPE_FORUM_REPLY = "FORUM_REPLY";
    public static final String NOTIFICATION_TYPE_FORUM_FORMATEUR = "FORUM_FORMATEUR";
    // WALL
    public static final String NOTIFICATION_TYPE_WALL_POST = "WALL_POST";
    public static final String NOTIFICATION_TYPE_WALL_COMMENT = "WALL_COMMENT";
    public static final String NOTIFICATION_TYPE_WALL_LIKE = "WALL_LIKE";
    public static final String NOTIFICATION_TYPE_WALL_COMMENT_LIKE = "WALL_COMMENT_LIKE";
    // WG
    public static final String NOTIFICATION_TYPE_WG_POST = "WG_POST";
    public static final String NOTIFICATION_TYPE_WG_COMMENT = "WG_COMMENT";
    public static final String NOTIFICATION_TYPE_WG_LIKE = "WG_LIKE";
    public static final String NOTIFICATION_TYPE_WG_COMMENT_LIKE = "WG_COMMENT_LIKE";
    // ARGS
    public static final String ARG_NOTIFICATION_ID = "notificationId";
    public static final String ARG_NOTIFICATION_TYPE = "type";
    public static final String ARG_NOTIFICATION_DATA_ID = "targetId";
    public static final String ARG_NOTIFICATION_DATA_URL = "url";
    public static final String ARG_NOTIFICATION_CLICK_ACTION = "click_action";
    /**
     * Extra added only to the two action buttons of an event notification, with one of the two
     * values below.
     */
    public static final String ARG_WILL_PARTICIPATE = "will_participate_event_value";
    public static final String ARG_WILL_PARTICIPATE_TRUE = "will_participate_event";
    public static final String ARG_WILL_PARTICIPATE_FALSE = "will_not_participate_event";

    /**
     * The context from the first call is kept for the singleton's whole life; contexts passed on
     * later calls are only used by the static helpers for preferences.
     */
    public static MyNotificationManager getInstance(Context context) {
        if (ourInstance == null) {
            init(context);
        }
        return ourInstance;
    }

    private static void init(Context context){
        ourInstance = new MyNotificationManager();
        ourInstance.mContext = context;
        ourInstance.mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are registered before anything can be posted; on Android a channel whose id
        // already exists keeps the importance it was first created with.
        ourInstance.createAllChannels();

        try {
            ourInstance.mMainActivity = Class.forName(ourInstance.mContext.getString(R.string.main_activity));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        try {
            // Any exception, including a missing file or a failed cast, is swallowed so startup
            // continues with the empty list.
            FileInputStream fileInput = context.openFileInput("receivedMessageInfos");
            ObjectInputStream objectInput = new ObjectInputStream(fileInput);
            ourInstance.mMessagesInfo = (ArrayList<String>)objectInput.readObject();
            objectInput.close();
            fileInput.close();
        }
        catch(Exception e) {
            //file receivedMessageInfos inexistant
        }

        // Restores the counter persisted by earlier runs, 0 if never written.
        ourInstance.mCurrentNumberForReceivedMessages = PreferenceManager.getDefaultSharedPreferences(context).getInt("arg_nb_new_message",0);
    }

    public MyNotificationManager() {
    }

    /**
     * Title and text come from the data keys "title" and "body", so a payload without them gives a
     * notification with null text. The builder is created with an empty channel id, so every
     * caller sets a real channel before notify for Android 8 and later. The sound is the app's raw
     * "notif" resource addressed through an android.resource URI.
     */
    public NotificationCompat.Builder getNotificationBuilderTemplate(RemoteMessage remoteMessage, int priority, PendingIntent pi, boolean onlyAlertOnce) {
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(mContext, "")
                .setPriority(priority)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notif_small)
                .setColor(ContextCompat.getColor(mContext, R.color.primaryColor))
                .setLights(0x8C1818, 1500, 500)
                .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notif))
                .setContentIntent(pi)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("body")))
                .setContentText(remoteMessage.getData().get("body"));
            return  builder;
    }

    /**
     * Same template as above, but with title and message given directly instead of read from a
     * payload.
     */
    public NotificationCompat.Builder getNotificationBuilderTemplate(String title, String message, int priority, PendingIntent pi, boolean onlyAlertOnce) {
        return  new NotificationCompat.Builder(mContext, "")
                .setPriority(priority)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notif_small)
                .setColor(ContextCompat.getColor(mContext, R.color.primaryColor))
                .setLights(0x8C1818, 1500, 500)
                .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notif))
                .setContentIntent(pi)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);
    }

    /**
     * Inbox-style variant: each string in infos becomes one line of the expanded view, under the
     * title with the summary text "Messagerie". An empty list shows only the title. No collapsed
     * content text is set.
     */
    public NotificationCompat.Builder getNotificationBuilderTemplate(String title, ArrayList<String> infos, int priority, PendingIntent pi, boolean onlyAlertOnce) {
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(mContext, "")
                .setPriority(priority)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notif_small)
                .setColor(ContextCompat.getColor(mContext, R.color.primaryColor))
                .setLights(0x8C1818, 1500, 500)
                .setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notif))
                .setContentIntent(pi)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentTitle(title);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String message : infos) {
            inboxStyle.addLine(message);
        }
        inboxStyle.setBigContentTitle(title);
        inboxStyle.setSummaryText("Messagerie");
        builder.setStyle(inboxStyle);

        return builder;
    }


    /**
     * Below API 26 channels do not exist, so the call does nothing and notifications rely on the
     * builder's priority instead.
     */
    private void createChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            mNotifManager.createNotificationChannel(channel);
        }
    }

    /**
     * Only three channels are registered up front; newNotif creates the channel it is given when
     * it posts.
     */
    private void createAllChannels() {
        createChannel(CHANNEL_ID_MESSAGERIE, mContext.getString(R.string.notif_channel_label_messagerie), NotificationManager.IMPORTANCE_LOW);
        createChannel(CHANNEL_ID_BLOG, mContext.getString(R.string.notif_channel_label_blog), NotificationManager.IMPORTANCE_MIN);
        createChannel(CHANNEL_ID_EVENTS, mContext.getString(R.string.notif_channel_event), NotificationManager.IMPORTANCE_HIGH);
    }


    /**
     * Clears the count in memory and in preferences but leaves any shown new-message notification
     * in place; removeNewMessageNotification below also cancels it.
     */
    public static void resetNbNewMessage(Context context){
        getInstance(context).mCurrentNumberForReceivedMessages = 0;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("arg_nb_new_message",0).apply();
    }

    public static void removeNewMessageNotification(Context context){
        getInstance(context).mCurrentNumberForReceivedMessages = 0;
        getInstance(context).mNotifManager.cancel(ID_NEW_MESSAGES);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("arg_nb_new_message",0).apply();
    }

    /**
     * For payload-driven notifications the id is the integer parsed from the notificationId field.
     */
    public static void removeNotificationWithId(Context context,int id) {
        getInstance(context).mNotifManager.cancel(id);
    }

    public void newMessageReceived(int nbNewMessage) {
    }

    public void newMessageReceived(RemoteMessage remoteMessage, int nbOfSameNotificationTypeNotOpen) {
        // A positive count posts a group summary. For example, 3 unopened messages give
        // "3 nouveaux messages". Otherwise the single message is posted. Both go under the fixed
        // ID_NEW_MESSAGES (0), so each new message replaces the previous one.
        if (nbOfSameNotificationTypeNotOpen > 0) {
            Intent intent = new Intent(mContext, mMainActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(ARG_NOTIFICATION_TYPE, NOTIFICATION_TYPE_MESSAGE);
            intent.putExtra(ARG_NOTIFICATION_DATA_ID,remoteMessage.getData().get(ARG_NOTIFICATION_DATA_ID));
            intent.putExtra(ARG_NOTIFICATION_ID, remoteMessage.getData().get(ARG_NOTIFICATION_ID));
            // The request code is the current time truncated to int, so successive PendingIntents
            // normally differ and one notification's extras do not overwrite another's;
            // FLAG_CANCEL_CURRENT cancels any matching earlier one.
            PendingIntent pi = PendingIntent.getActivity(
                    mContext,
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // The summary gets an empty line list, so its expanded view shows only the count
            // title; priority 1 equals PRIORITY_HIGH.
            NotificationCompat.Builder builder = getNotificationBuilderTemplate(nbOfSameNotificationTypeNotOpen + " nouveaux messages", new ArrayList<String>(), 1, pi, true);
            builder.setGroup(NOTIFICATION_TYPE_MESSAGE);
            builder.setGroupSummary(true);
            // Channel id is the type string, which equals CHANNEL_ID_MESSAGERIE, created with
            // IMPORTANCE_LOW; on Android 8+ that channel importance governs instead of the builder
            // priority.
            builder.setChannelId(NOTIFICATION_TYPE_MESSAGE);
            builder.setSmallIcon(R.drawable.ic_notif_small).setColor(ContextCompat.getColor(mContext, R.color.primaryColor));
            mNotifManager.notify(ID_NEW_MESSAGES, builder.build());
        } else {
            Intent intent = new Intent(mContext, mMainActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(ARG_NOTIFICATION_TYPE, NOTIFICATION_TYPE_MESSAGE);
            intent.putExtra(ARG_NOTIFICATION_DATA_ID,remoteMessage.getData().get(ARG_NOTIFICATION_DATA_ID));
            intent.putExtra(ARG_NOTIFICATION_ID, remoteMessage.getData().get(ARG_NOTIFICATION_ID));
            PendingIntent pi = PendingIntent.getActivity(
                    mContext,
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = getNotificationBuilderTemplate(remoteMessage, 1, pi, true);
            // Overrides the priority 1 passed to the template with PRIORITY_MAX (2), which only
            // matters below Android 8.
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setGroup(NOTIFICATION_TYPE_MESSAGE);
            builder.setChannelId(NOTIFICATION_TYPE_MESSAGE);
            builder.setSmallIcon(R.drawable.ic_notif_small).setColor(ContextCompat.getColor(mContext, R.color.primaryColor));
            mNotifManager.notify(ID_NEW_MESSAGES, builder.build());
        }
    }

    /**
     * Blog notifications carry the url extra instead of targetId and always use
     * ID_NEW_BLOG_ARTICLE (1), so a newer article replaces the previous one.
     */
    public void newBlogArticle(RemoteMessage remoteMessage) {
        Intent intent = new Intent(mContext, mMainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_NOTIFICATION_TYPE, NOTIFICATION_TYPE_BLOG);
        intent.putExtra(ARG_NOTIFICATION_DATA_URL, remoteMessage.getData().get(ARG_NOTIFICATION_DATA_URL));
        intent.putExtra(ARG_NOTIFICATION_ID, remoteMessage.getData().get(ARG_NOTIFICATION_ID));
        PendingIntent pi = PendingIntent.getActivity(
                mContext,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = getNotificationBuilderTemplate(remoteMessage, Notification.PRIORITY_DEFAULT, pi, true);
        builder.setChannelId(CHANNEL_ID_BLOG);
        mNotifManager.notify(ID_NEW_BLOG_ARTICLE, builder.build());
    }

    /**
     * Generic path for types without a dedicated method: the caller chooses the channel, and the
     * notification id comes from the payload, so several can be shown at once.
     */
    public void newNotif(RemoteMessage remoteMessage, String type, String channelId, String channelName) {
        Intent intent = new Intent(mContext, mMainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_NOTIFICATION_TYPE, type);
        intent.putExtra(ARG_NOTIFICATION_DATA_ID, remoteMessage.getData().get(ARG_NOTIFICATION_DATA_ID));
        intent.putExtra(ARG_NOTIFICATION_ID, remoteMessage.getData().get(ARG_NOTIFICATION_ID));
        PendingIntent pi = PendingIntent.getActivity(
                mContext,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = getNotificationBuilderTemplate(remoteMessage, 1, pi, true);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Created on every call with IMPORTANCE_HIGH; if the id already exists, Android keeps its
        // original importance.
        createChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        builder.setChannelId(channelId);
        // A payload without a "sound" key posts silently; any value, whatever it is, keeps the
        // template's raw sound.
        if (remoteMessage.getData().get("sound") == null) {
            builder.setSound(null);
        }
        builder.setSmallIcon(R.drawable.ic_notif_small).setColor(ContextCompat.getColor(mContext, R.color.primaryColor));
        // A missing or non-numeric notificationId makes parseInt throw NumberFormatException, and
        // nothing is posted.
        mNotifManager.notify(Integer.parseInt(remoteMessage.getData().get(ARG_NOTIFICATION_ID)), builder.build());
    }

    public void newNotifEvent(RemoteMessage remoteMessage, String type) {
        Intent intent = new Intent(mContext, mMainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_NOTIFICATION_TYPE, type);
        intent.putExtra(ARG_NOTIFICATION_DATA_ID, remoteMessage.getData().get(ARG_NOTIFICATION_DATA_ID));
        intent.putExtra(ARG_NOTIFICATION_ID, remoteMessage.getData().get(ARG_NOTIFICATION_ID));
        PendingIntent pi = PendingIntent.getActivity(
                mContext,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = getNotificationBuilderTemplate(remoteMessage, 1, pi, true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setChannelId(CHANNEL_ID_EVENTS);
        // Only when click_action is exactly "event_scheduled" are two action buttons added. The
        // null check comes first so a payload without that key skips the buttons instead of
        // throwing.
        if (remoteMessage.getData().get(ARG_NOTIFICATION_CLICK_ACTION) != null && remoteMessage.getData().get(ARG_NOTIFICATION_CLICK_ACTION).equals("event_scheduled")) {
            // The same intent object is reused, but each PendingIntent captures the intent at the
            // moment it is created. So the content intent above has no participation extra and
            // each button keeps its own value. The request codes +1 and +2 keep the three
            // PendingIntents apart. For example, a time truncated to 1000 gives 1000 for the
            // content, 1001 for "Je participe" and 1002 for "Je ne participe pas".
            intent.putExtra(ARG_WILL_PARTICIPATE, ARG_WILL_PARTICIPATE_TRUE);
            PendingIntent piintent2 = PendingIntent.getActivity(
                    mContext,
                    (int) System.currentTimeMillis() + 1,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.no_ic, "Je participe", piintent2);
            // Overwriting the extra here does not change piintent2, which already holds the TRUE
            // value.
            intent.putExtra(ARG_WILL_PARTICIPATE, ARG_WILL_PARTICIPATE_FALSE);
            PendingIntent piintent3 = PendingIntent.getActivity(
                    mContext,
                    (int) System.currentTimeMillis() + 2,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.no_ic, "Je ne participe pas", piintent3);
        }
        // Same sound rule as newNotif: no "sound" key means a silent notification.
        if (remoteMessage.getData().get("sound") == null) {
            builder.setSound(null);
        }
        mNotifManager.notify(Integer.parseInt(remoteMessage.getData().get(ARG_NOTIFICATION_ID)), builder.build());
    }

    /**
     * Campus variant of newNotifEvent without the participation buttons; it is package-private and
     * uses the same events channel and payload id.
     */
    void newNotifEventCampus(RemoteMessage remoteMessage, String type) {
        Intent intent = new Intent(mContext, mMainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ARG_NOTIFICATION_TYPE, type);
        intent.putExtra(ARG_NOTIFICATION_DATA_ID, remoteMessage.getData().get(ARG_NOTIFICATION_DATA_ID));
        intent.putExtra(ARG_NOTIFICATION_ID, remoteMessage.getData().get(ARG_NOTIFICATION_ID));
        PendingIntent pi = PendingIntent.getActivity(
                mContext,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = getNotificationBuilderTemplate(remoteMessage, 1, pi, true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setChannelId(CHANNEL_ID_EVENTS);
        if (remoteMessage.getData().get("sound") == null) {
            builder.setSound(null);
        }
        mNotifManager.notify(Integer.parseInt(remoteMessage.getData().get(ARG_NOTIFICATION_ID)), builder.build());
    }

    /**
     * Local reminder not driven by a payload: the intent has no type extra, so the activity opens
     * without notification data. It is posted on the messaging channel.
     */
    public void alertConnexion() {
        Intent intent = new Intent(mContext, mMainActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(
                mContext,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = getNotificationBuilderTemplate(mContext.getString(R.string.vous_nous_manquez), "Que devenez-vous ?", 1, pi, true);
        builder.setChannelId(CHANNEL_ID_MESSAGERIE);
        // Posted under id 3, so it replaces whatever notification currently shows with that id,
        // and a later post under 3 replaces it.
        mNotifManager.notify(ID_WALL_COMMENT, builder.build());
    }
}
