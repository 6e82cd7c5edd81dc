/*
 * Stores notifications in a content-provider table, reads them back and reports read and delete
 * actions. A Notification is filled either by Gson from the fields marked @Expose or from a cursor
 * row. Notifications holds the table's column names and the static methods that query, insert,
 * update and delete rows. Read and delete actions are also collected into JSON arrays of
 * NotificationId and DateTime pairs, merged with lists kept in default SharedPreferences, and
 * passed to a new ObservableTask. The read marker column is treated as unread when it is null,
 * empty or the text 'false'.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.R;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.utils.UtilDate;

import java.util.ArrayList;
import java.util.List;

public class Notification {
    //################################################### Attributes ###################################################

    @SerializedName("notificationId")
    @Expose
    public String mId;
    /**
     * Local row key (the _id column), set only when a row is read back. It has no Gson
     * annotations, so it never comes from the JSON payload, and update and delete calls select
     * rows by it.
     */
    public String mDbId;

    /**
     * Filled only by buildFromCursor, which looks the user up by mSenderId. It is never written to
     * the table, and getAllNotifications and getNotificationFromId leave it null.
     */
    @SerializedName("sender")
    @Expose
    public User mSender;

    @SerializedName("senderId")
    @Expose
    public String mSenderId;

    @SerializedName("message")
    @Expose
    public String mMessage = "";

    @SerializedName("notificationType")
    @Expose
    public String mType = "";

    @SerializedName("title")
    @Expose
    public String mTitle = "";

    @SerializedName("target")
    @Expose
    public String mTargetId = "";

    @SerializedName("creationDate")
    @Expose
    public String mDate = "";

    /**
     * Read marker. An empty or null value counts as unread in setAllReaded and in the unread
     * counts.
     */
    @SerializedName("readDate")
    @Expose
    public String mReadDate = "";

    //################################################### Constructor ##################################################

    public Notification() {
        super();
    }

    /**
     * Builds a notification without a server id or row id, so mId and mDbId stay null until set
     * elsewhere.
     */
    public Notification(String content, String notificationType, String title,
                        String targetId, String creationDate, String readDate, String senderId) {
        super();
        mMessage = content;
        mType = notificationType;
        mTitle = title;
        mTargetId = targetId;
        mDate = creationDate;
        mReadDate = readDate;
        mSenderId = senderId;
    }

    //################################################### Provider Management ###########################################

    public static final class Notifications implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_notifications", NOTIF_ID = Notifications.NOTIFICATION_ID, NOTIF_TITRE = Notifications.NOTIFICATION_TITRE,
                NOTIF_SENDER_ID = Notifications.NOTIFICATION_SENDER_ID, NOTIF_TYPE = Notifications.NOTIFICATION_TYPE, NOTIF_TARGET_ID = Notifications.NOTIFICATION_TARGET_ID,
                NOTIF_DATE = Notifications.NOTIFICATION_DATE, NOTIF_MESSAGE = Notifications.NOTIFICATION_MESSAGE, NOTIF_READ = Notifications.NOTIFICATION_READ_DATE;
        /**
         * Every query, insert, update and delete through the content resolver targets this URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_notifications");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.notifications";

        /**
         * Primary key column, the BaseColumns _id name. getContentValues leaves it out, so the
         * provider assigns it on insert.
         */
        public static final String NOTIFICATION_DB_INDEX = "_id";
        public static final String NOTIFICATION_ID = "notif_id";
        public static final String NOTIFICATION_TYPE = "notif_type";
        public static final String NOTIFICATION_MESSAGE = "notif_message";
        public static final String NOTIFICATION_TITRE = "notif_titre";
        public static final String NOTIFICATION_TARGET_ID = "notif_target_id";
        public static final String NOTIFICATION_DATE = "notif_date";
        public static final String NOTIFICATION_READ_DATE = "notif_read";
        public static final String NOTIFICATION_SENDER_ID = "notif_sender_id";

        /**
         * Rows come back newest first, because sorting is on the creation date column in
         * descending order.
         */
        public static CursorLoader getNotificationCursorLoader(Context context, String[] projection, String selection, String[] selectionArgs) {

            return new CursorLoader(context, CONTENT_URI, projection, selection, selectionArgs, NOTIFICATION_DATE + " DESC");
        }

        /**
         * getContentValues copies every stored column, and only the read column is overridden. The
         * update therefore also rewrites the other columns with the object's current values. The
         * row is matched by mDbId, not by the server id.
         */
        public static void setReaded(Context context, Notification notification, String currentDateTimeInISO) {
            ContentValues cv = notification.getContentValues();
            cv.put(NOTIFICATION_READ_DATE, currentDateTimeInISO);

            // The server id is reported after the local row is updated, so the row is marked read
            // even if the report is not acted on.
            context.getContentResolver().update(CONTENT_URI, cv, NOTIFICATION_DB_INDEX + " = ?", new String[]{notification.mDbId + ""});

            //Observable task
            new ObservableTask(context, ObservableTask.POST_NOTIFICATION_READED,
                    buildDataToSend(context, "key_readed_notifications_ids", currentDateTimeInISO, notification.mId), notification.mId);
        }

        //########################## Observable Task use
        public static String buildDataToSend(Context context, String modelId, String currentDateTimeInISO, String notificationId) {
            // Builds the payload for a single notification. It reads the JSON array stored under
            // modelId and appends one {NotificationId, DateTime} object unless an entry with the
            // same numeric id is already there. The merged array is returned but not written back
            // to preferences. Example: stored [{"NotificationId":5,...}] with id "7" returns two
            // entries, while id "5" returns the stored array unchanged.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            JsonArray arrayToBuild;
            String notificationToSend;
            boolean isInArrayToBuild = false;

            // An absent key gives an empty string, which starts a fresh array instead of being
            // parsed.
            String arrayStringToBuild = preferences.getString(modelId, "");
            // The id is placed unquoted, so it must be numeric for the parse below to yield an
            // int. The date is quoted as a string.
            notificationToSend = "{\"NotificationId\": " + notificationId + ",  \"DateTime\": \"" + currentDateTimeInISO + "\"}";

            if (arrayStringToBuild.isEmpty())
                arrayToBuild = new JsonArray();
            else
                arrayToBuild = new JsonParser().parse(arrayStringToBuild).getAsJsonArray();

            for (JsonElement element : arrayToBuild) {
                // Ids are compared as ints, so "007" and "7" count as the same notification. A
                // non-numeric notificationId makes Integer.valueOf throw NumberFormatException.
                if (element.getAsJsonObject().get("NotificationId").getAsInt() == Integer.valueOf(notificationId).intValue()) {
                    isInArrayToBuild = true;
                    break;
                }
            }

            if (!isInArrayToBuild)
                arrayToBuild.add(new JsonParser().parse(notificationToSend).getAsJsonObject());

            return arrayToBuild.toString();
        }

        /**
         * Deletes the local row by mDbId first, then reports the server id with the current time
         * through the deleted-notifications list.
         */
        public static void removeNotificationFromDBWithId(Context context, Notification notification, String currentDateTimeInISO) {
            context.getContentResolver().delete(CONTENT_URI, NOTIFICATION_DB_INDEX + " = ?", new String[]{notification.mDbId + ""});


            new ObservableTask(context, ObservableTask.POST_NOTIFICATION_DELETED, buildDataToSend(context, "key_deleted_notifications_ids", currentDateTimeInISO, notification.mId), notification.mId);

        }

        /**
         * Marks every unread local notification as read and adds each one to the stored read list
         * in a single batch. Notifications that already have a read date are neither updated nor
         * added again.
         */
        public static void setAllReaded(Context context, String currentDateTimeInISO) {

            ArrayList<Notification> notificationArrayList = getAllNotifications(context);
            String notificationToSend;
            JsonArray arrayToBuild;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored list is loaded before the loop so that entries saved earlier are kept and
            // duplicates are detected against them.
            String arrayStringToBuild = preferences.getString("key_readed_notifications_ids", "");
            if (arrayStringToBuild.isEmpty())
                arrayToBuild = new JsonArray();
            else
                arrayToBuild = new JsonParser().parse(arrayStringToBuild).getAsJsonArray();

            for (Notification notification : notificationArrayList) {
                // Only rows whose read date is null or empty are updated here. A row holding
                // 'false' counts as unread in the count queries but is skipped by this check.
                if (notification.mReadDate == null || notification.mReadDate.isEmpty()) {
                    boolean isInArrayToBuild = false;
                    ContentValues cv = notification.getContentValues();
                    cv.put(NOTIFICATION_READ_DATE, currentDateTimeInISO);
                    context.getContentResolver().update(CONTENT_URI, cv, NOTIFICATION_DB_INDEX + " = ?", new String[]{notification.mDbId + ""});

                    notificationToSend = "{\"NotificationId\": " + notification.mId + ",  \"DateTime\": \"" + currentDateTimeInISO + "\"}";


                    // This duplicate check is the same one buildDataToSend uses, run against the
                    // growing array so the same id is not added twice within one call.
                    for (JsonElement element : arrayToBuild) {
                        if (element.getAsJsonObject().get("NotificationId").getAsInt() == Integer.valueOf(notification.mId).intValue()) {
                            isInArrayToBuild = true;
                            break;
                        }
                    }

                    if (!isInArrayToBuild)
                        arrayToBuild.add(new JsonParser().parse(notificationToSend).getAsJsonObject());
                }
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // apply() updates the in-memory preferences at once, so the read-back below already
            // sees the new array even though the disk write is asynchronous.
            editor.putString("key_readed_notifications_ids", arrayToBuild.toString()).apply();

            String readIds = PreferenceManager.getDefaultSharedPreferences(context).getString("key_readed_notifications_ids", "");

            // The whole accumulated read list is sent with a null notification id, unlike the
            // single-item call in setReaded.
            new ObservableTask(context, ObservableTask.POST_NOTIFICATION_READED,
                    readIds,
                    null);
        }

        /**
         * Adds every local notification, read or not, to the stored deleted list, then empties the
         * table. The list is gathered before the delete, because afterwards there would be no rows
         * left to collect ids from.
         */
        public static void removeAllNotificationFromDB(Context context, String currentDateTimeInISO) {
            ArrayList<Notification> notificationArrayList = getAllNotifications(context);
            String notificationToSend;
            JsonArray arrayToBuild;

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String arrayStringToBuild = preferences.getString("key_deleted_notifications_ids", "");
            if (arrayStringToBuild.isEmpty())
                arrayToBuild = new JsonArray();
            else
                arrayToBuild = new JsonParser().parse(arrayStringToBuild).getAsJsonArray();

            for (Notification notification : notificationArrayList) {
                boolean isInArrayToBuild = false;

                notificationToSend = "{\"NotificationId\": " + notification.mId + ",  \"DateTime\": \"" + currentDateTimeInISO + "\"}";


                for (JsonElement element : arrayToBuild) {
                    // An id already in the stored deleted list is not added again, so repeated
                    // calls keep one entry per notification id.
                    if (element.getAsJsonObject().get("NotificationId").getAsInt() == Integer.valueOf(notification.mId).intValue()) {
                        isInArrayToBuild = true;
                        break;
                    }
                }

                if (!isInArrayToBuild)
                    arrayToBuild.add(new JsonParser().parse(notificationToSend).getAsJsonObject());
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("key_deleted_notifications_ids", arrayToBuild.toString()).apply();

            // With a null selection the delete removes all rows in the table.
            context.getContentResolver().delete(CONTENT_URI, null, null);

            String deletedIds = PreferenceManager.getDefaultSharedPreferences(context).getString("key_deleted_notifications_ids", "");

            // Sends the full deleted list with a null notification id, in the same pattern as
            // setAllReaded.
            new ObservableTask(context, ObservableTask.POST_NOTIFICATION_DELETED, deletedIds, null);
        }


        public static int getNumberOfNotificationNotOpen() {
            // Counts rows whose read column is null, empty or the literal text 'false'. Rows with
            // a timestamp value are not counted.
            Cursor cursor = Provider.rawQuery("SELECT " + NOTIFICATION_DB_INDEX
                    + " FROM table_notifications"
                    + " WHERE (" + NOTIFICATION_READ_DATE + " IS NULL OR " + NOTIFICATION_READ_DATE + " = '' OR " + NOTIFICATION_READ_DATE + " = 'false')");

            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        /**
         * Same unread rule as getNumberOfNotificationNotOpen, restricted to one type.
         * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so the
         * type is matched as a literal. A null type becomes the text "null" through
         * String.valueOf.
         */
        public static int getNumberOfNotificationWithTypeNotOpen(Context context, String type) {
            Cursor cursor = Provider.rawQuery("SELECT " + NOTIFICATION_DB_INDEX
                    + " FROM table_notifications"
                    + " WHERE " + NOTIFICATION_TYPE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(type))
                    + " AND (" + NOTIFICATION_READ_DATE + " IS NULL OR " + NOTIFICATION_READ_DATE + " = '' OR " + NOTIFICATION_READ_DATE + " = 'false')");

            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        /**
         * Returns the first row matching both type and target, or null when none match. SELECT *
         * supplies every column that buildFromCursor looks up.
         */
        public static Notification getNotificationWithTypeWithTargetId(String type, String targetId, Context context) {
            Cursor cursor = Provider.rawQuery("SELECT * FROM table_notifications"
                    + " WHERE " + NOTIFICATION_TYPE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(type))
                    + " AND " + NOTIFICATION_TARGET_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(targetId)));

            Notification notification = null;
            if (cursor.moveToFirst()) {
                notification = buildFromCursor(cursor, context);
            }
            cursor.close();
            return notification;
        }

        /**
         * Loads every row without a selection or sort order. Columns are mapped by name, so extra
         * columns are ignored and missing ones keep the field defaults ("" or null).
         */
        public static ArrayList<Notification> getAllNotifications(Context context) {
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null, null);

            ArrayList<Notification> notificationArrayList = new ArrayList<>();
            // A null cursor or an empty result returns an empty list rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Notification notification = new Notification();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        switch (cursor.getColumnName(i)) {
                            case NOTIFICATION_DB_INDEX:
                                notification.mDbId = cursor.getString(i);
                                break;
                            case NOTIFICATION_ID:
                                notification.mId = cursor.getString(i);
                                break;
                            case NOTIFICATION_TYPE:
                                notification.mType = cursor.getString(i);
                                break;
                            case NOTIFICATION_MESSAGE:
                                notification.mMessage = cursor.getString(i);
                                break;
                            case NOTIFICATION_TITRE:
                                notification.mTitle = cursor.getString(i);
                                break;
                            case NOTIFICATION_TARGET_ID:
                                notification.mTargetId = cursor.getString(i);
                                break;
                            case NOTIFICATION_DATE:
                                notification.mDate = cursor.getString(i);
                                break;
                            case NOTIFICATION_READ_DATE:
                                notification.mReadDate = cursor.getString(i);
                                break;
                            case NOTIFICATION_SENDER_ID:
                                notification.mSenderId = cursor.getString(i);
                                break;
                        }
                    }
                    notificationArrayList.add(notification);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            return notificationArrayList;
        }

        /**
         * Reads the row the cursor is currently positioned on and does not move it. Callers must
         * position the cursor first. Unlike the name-switch loaders, this also resolves mSender
         * from the sender id.
         */
        public static Notification buildFromCursor(Cursor cursor, Context context) {
            Notification notification = new Notification();
            notification.mDbId = cursor.getString(cursor.getColumnIndex(NOTIFICATION_DB_INDEX));
            notification.mId = cursor.getString(cursor.getColumnIndex(NOTIFICATION_ID));
            notification.mTitle = cursor.getString(cursor.getColumnIndex(NOTIFICATION_TITRE));
            notification.mType = cursor.getString(cursor.getColumnIndex(NOTIFICATION_TYPE));
            notification.mTargetId = cursor.getString(cursor.getColumnIndex(NOTIFICATION_TARGET_ID));
            notification.mDate = cursor.getString(cursor.getColumnIndex(NOTIFICATION_DATE));
            notification.mSenderId = cursor.getString(cursor.getColumnIndex(NOTIFICATION_SENDER_ID));
            notification.mMessage = cursor.getString(cursor.getColumnIndex(NOTIFICATION_MESSAGE));
            notification.mReadDate = cursor.getString(cursor.getColumnIndex(NOTIFICATION_READ_DATE));
            notification.mSender = User.Users.getUserFromId(context, notification.mSenderId);
            return notification;
        }

        /**
         * Looks up by server id (notif_id), not by row key. It returns null when there is no match
         * and takes only the first row if several share the id.
         */
        public static Notification getNotificationFromId(Context context, String notificationId) {
            Notification notification = new Notification();
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, NOTIFICATION_ID + "=?", new String[]{notificationId}, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getColumnName(i)) {
                        case NOTIFICATION_DB_INDEX:
                            notification.mDbId = cursor.getString(i);
                            break;
                        case NOTIFICATION_ID:
                            notification.mId = cursor.getString(i);
                            break;
                        case NOTIFICATION_TYPE:
                            notification.mType = cursor.getString(i);
                            break;
                        case NOTIFICATION_MESSAGE:
                            notification.mMessage = cursor.getString(i);
                            break;
                        case NOTIFICATION_TITRE:
                            notification.mTitle = cursor.getString(i);
                            break;
                        case NOTIFICATION_TARGET_ID:
                            notification.mTargetId = cursor.getString(i);
                            break;
                        case NOTIFICATION_DATE:
                            notification.mDate = cursor.getString(i);
                            break;
                        case NOTIFICATION_READ_DATE:
                            notification.mReadDate = cursor.getString(i);
                            break;
                        case NOTIFICATION_SENDER_ID:
                            notification.mSenderId = cursor.getString(i);
                            break;
                    }
                }
            } else {
                notification = null;
            }

            if (cursor != null)
                cursor.close();
            return notification;
        }

        /**
         * Builds one ContentValues per notification and inserts them in a single resolver call. An
         * empty list passes a zero-length array.
         */
        public static void bulkInsert(Context context, List<Notification> notificationArray) {
            ContentValues[] cvs = new ContentValues[notificationArray.size()];
            for (int i = 0; i < notificationArray.size(); i++) {
                cvs[i] = notificationArray.get(i).getContentValues();
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, cvs);
        }

        public static String getDateLastNotificationAsISO(Context context) {
            // Asks the provider for the largest creation date as a single aliased column. An empty
            // table still yields one row, but its max_date is null.
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[]{"MAX(" + NOTIFICATION_DATE + ") as max_date"}, null, null, null);
            String dateLastInISO = "";
            // Returns "" when there is no row or the maximum is null. Otherwise the raw value is
            // converted through UtilDate before returning.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (cursor.getString(cursor.getColumnIndex("max_date")) != null)
                    dateLastInISO = UtilDate.getIsoForDisplayFromTimeStamp(cursor.getString(cursor.getColumnIndex("max_date")));
                cursor.close();
            }
            return dateLastInISO;
        }

        /**
         * Deletes all rows without recording them in the deleted list or starting an
         * ObservableTask, unlike removeAllNotificationFromDB.
         */
        public static void clearTable(Context context) {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

    }

    /**
     * Maps the stored fields to their columns for inserts and updates. The _id key and mSender are
     * left out, so the database key is never overwritten by an update.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(Notifications.NOTIFICATION_ID, mId);
        cv.put(Notifications.NOTIFICATION_MESSAGE, mMessage);
        cv.put(Notifications.NOTIFICATION_TITRE, mTitle);
        cv.put(Notifications.NOTIFICATION_TYPE, mType);
        cv.put(Notifications.NOTIFICATION_DATE, mDate);
        cv.put(Notifications.NOTIFICATION_READ_DATE, mReadDate);
        cv.put(Notifications.NOTIFICATION_TARGET_ID, mTargetId);
        cv.put(Notifications.NOTIFICATION_SENDER_ID, mSenderId);

        return cv;
    }

    /**
     * Chooses the analytics label from the notification type, and each case sends one event with
     * the same category and action. A type not listed sends nothing, and a null type throws
     * NullPointerException because Java switches on strings call hashCode.
     */
    public static void sendGaTimingNotifClicked(Context context, String type) {

        Context c = context;
        switch (type) {
            case "BLOG":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_SCREEN_BLOG), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            case "APP_UPDATE":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_ACTION_UPDATE_APPLICATION), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            // FORUM_COMMENT, FORUM_POST and FORUM_REPLY all send the forum category as the label.
            case "FORUM_COMMENT":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_CATEGORY_FORUM), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            case "FORUM_POST":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_CATEGORY_FORUM), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            case "FORUM_REPLY":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_CATEGORY_FORUM), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            case "WALL_POST":
            case "WALL_COMMENT":
            case "WALL_LIKE":
            case "WALL_COMMENT_LIKE":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_ACTION_WALL), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            case "WG_COMMENT":
            case "WG_POST":
            case "WG_COMMENT_LIKE":
            case "WG_LIKE":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_ACTION_WG), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            case "MESSENGER_NEWMESSAGE":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_ACTION_MESSAGING), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
            // Every EVENT_ type is reported under the live category label.
            case "EVENT_CREATED":
            case "EVENT_DATE_UPDATED":
            case "EVENT_REPLAY_AVAILABLE":
            case "EVENT_WILL_START":
            case "EVENT_CANCELED":
                Send_Ga_Timing.sendEvent(c, c.getString(R.string.GA_CATEGORY_NOTIFICATION), c.getString(R.string.GA_CATEGORY_LIVE), c.getString(R.string.GA_NOTIFICATION_CLICKED));
                break;
        }
    }
}
