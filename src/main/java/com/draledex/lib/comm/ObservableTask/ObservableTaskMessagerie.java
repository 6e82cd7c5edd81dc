/*
 * Runs one messaging request against the LMS server per instance, chosen by the action code given
 * to the constructor, on the shared thread pool. The constructor first reads the newest stored
 * message date, turns it into the from parameter and then starts the task itself. The background
 * step sends the request. For message responses it stores conversations and messages in the
 * content provider, updates each conversation's last date and read flag, and may raise a
 * notification. Contact and user-list responses are cached, and on completion observers are
 * notified with the action code.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.parser.Parser;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Message;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.notifications.MyNotificationManager;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.ArrayList;
import java.util.HashMap;

public class ObservableTaskMessagerie extends AbstractObservableTask {

    public static final int GET_MESSAGES = 201;
    public static final int POST_SEND_NEW_CONVERSATION = 202;
    public static final int POST_REPLY_MESSAGE = 203;
    public static final int POST_SEND_CONVERSATION_READED = 204;
    public static final int GET_USERS_OFFICIAL = 205;
    public static final int GET_USER_PEDAGO = 206;
    public static final int GET_CONTACTS_FOR_MESSENGER = 207;
    public static final int GET_USER_INFO = 208;
    /**
     * Action codes whose error responses are saved as TaskFailed in onPostExecute; the list is
     * empty here, so none of this class's actions are saved.
     */
    private static final int[] LIST_ACTION_TYPE_TO_SAVE = new int[]{
    };
    /**
     * Newest local message date in API ISO form, appended as the from query parameter on message
     * requests; stays empty when the cursor is null or the maximum comes back null.
     */
    private String mLastMessageDate = "";
    private String SOURCE = "messenger;content";
    /**
     * Row count reported by the provider's bulkInsert of the last message batch; stays 0 when no
     * response with messages has been processed.
     */
    private int mNumberOfNewMessages;

    public ObservableTaskMessagerie(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> listUploadableDocuments) {
        super(context, actionType, dataToPost, id, listUploadableDocuments, false);

        //Get most recent msg_date for from param
        Cursor cursor = context.getContentResolver().query(Message.Messages.CONTENT_URI, new String[]{"MAX(msg_date) as max_date"}, null, null, null);
        // When the aggregate value is null the date is left empty, so message URLs end in "?from="
        // with nothing after it.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            mLastMessageDate = cursor.getString(cursor.getColumnIndex("max_date")) != null ?
                UtilDate.getIsoForApiFromTimeStamp(cursor.getString(cursor.getColumnIndex("max_date")), context) : "";
            MyLogs.d(mLastMessageDate);
            cursor.close();
        }

        // Started only after mLastMessageDate is set, because doInBackground reads it to build the
        // message URLs.
        execTask();
    }

    @Override
    void execTask() {
        // The shared thread pool lets this request run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Meaningful only after a response carrying messages was processed in the background, so read
     * it from an observer after the notification.
     */
    public int getmNumberOfNewMessages() {
        return mNumberOfNewMessages;
    }

    /* **** **** * **** **** * **** **** * **** **** *

	 * 
	 * Class for async task request
	 *
	 */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {

        public String mCategory;

        public DoAsyncTask() {
            // Default timing category; each switch branch overwrites it before sending.
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Without a connection nothing is sent and the inherited mResult is returned as it
            // was.
            if (HttpRequestManager.isNetworkConnected(mContext)) {
                HttpRequestManager requestManager = new HttpRequestManager();

                switch (mActionType) {
                    case GET_MESSAGES:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_MESSAGES);

                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_MESSAGES) +
                            "?from=" + mLastMessageDate;

                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        MyLogs.d("GET_MESSAGES : " + mResult);

                        // Only this branch passes true, so a notification can come from a plain
                        // fetch but never from the new-conversation or reply responses.
                        processNewMessages(mResult, true);

                        break;
                    case POST_SEND_NEW_CONVERSATION:
                        mCategory = mContext.getResources().getString(R.string.GA_SCREEN_NEW_CONVERSATION);

                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_NEW_CONVERSATION) +
                            "?from=" + mLastMessageDate;

                        mResult = requestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);

                        processNewMessages(mResult, false);

                        break;
                    case POST_REPLY_MESSAGE:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_SEND_MESSAGE);

                        // LMS_SEND_MESSAGE is a format string filled with the conversation id mId,
                        // then the from parameter is appended.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_SEND_MESSAGE), mId) +
                            "?from=" + mLastMessageDate;

                        mResult = requestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);

                        processNewMessages(mResult, false);

                        break;
                    case POST_SEND_CONVERSATION_READED:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_SEND_MESSAGE_READED);

                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_SET_MESSAGES_READED), mId);

                        // Sent as a GET; the response is only logged and not parsed or stored.
                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        MyLogs.d("POST_SEND_CONVERSATION_READED : " + mResult);

                        break;
                    case GET_USERS_OFFICIAL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_USERS_OFFICIAL);

                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_USERS_OFFICIAL);

                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // A body starting with the ERROR object prefix counts as failure, so the
                        // previously cached list in preferences is kept.
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).
                                edit().putString(SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USERS_OFFICIAL, mResult).apply();
                        }

                        MyLogs.d("GET_USERS_OFFICIAL : " + mResult);

                        break;
                    case GET_USER_PEDAGO:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_USER_PEDAGO);

                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_USER_PEDAGO);

                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).
                                edit().putString(SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USER_PEDAGO, mResult).apply();
                        }
                        MyLogs.d("GET_USER_PEDAGO : " + mResult);

                        break;
                    case GET_CONTACTS_FOR_MESSENGER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_CONTACTS_FOR_MESSENGER);

                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);

                        //If no error saved our contacts in local DB
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            // The response is read as a JSON array of contacts, converted to User
                            // objects and inserted in one bulk call.
                            JsonParser parser = new JsonParser();
                            ArrayList<User> listUsers = User.buildListUserFromMessengerApi(parser.parse(mResult).getAsJsonArray());

                            User.Users.bulkInsert(mContext, listUsers);
                        }

                        break;
                    default:
                        break;
                }
            }

            return mResult;
        }

        /**
         * Parses the server body as a JSON object, bulk-inserts its conversations, then walks its
         * messages to build per-conversation state and count messages from others before inserting
         * them. Gson's getAsJsonObject throws if the body is not a JSON object.
         */
        public void processNewMessages(String resultFromServer, boolean shouldNotifyUser) {

            JsonObject lresult = new JsonParser().parse(resultFromServer).getAsJsonObject();

            //Get all conversations from result, add in bulk db
            ContentValues[] listConversations = Parser.getAllConversations(lresult, mContext);
            if (listConversations != null && listConversations.length > 0) {
                mContext.getContentResolver().bulkInsert(Conversation.Conversations.CONTENT_URI, listConversations);
            }

            //Get all messages from result, add them in bulk in db
            ContentValues[] listMessages = Parser.getAllMessages(lresult, mContext);
            if (listMessages != null && listMessages.length > 0) {

                HashMap<String, Conversation> conversations = new HashMap<>();
                String conv_id;
                int newMessages = 0;

                //Always update conversations relation with last message
                for (ContentValues mess : listMessages) {
                    conv_id = mess.getAsString("msg_conv_id");

                    // Messages sent by the logged-in user are not counted as new.
                    if (mess.getAsInteger("msg_sender_id").intValue() != UserLMS.getInstance(mContext).mId.intValue())
                        newMessages++;

                    // Later entries overwrite earlier ones, so each conversation keeps the date
                    // and read flag of its last message in array order. Example: in conversation
                    // 7, a message from user 3 followed by one from the current user 5 gives
                    // newMessages 1 and mLastMessageRead true.
                    if (conversations.containsKey(conv_id)) {
                        Conversation conv = conversations.get(conv_id);
                        conv.mDate = mess.getAsString("msg_date");
                        conv.mLastMessageRead = mess.getAsInteger("msg_sender_id").intValue() == UserLMS.getInstance(mContext).mId.intValue();
                    } else {
                        Conversation conv = new Conversation();
                        conv.mDate = mess.getAsString("msg_date");
                        conv.mLastMessageRead = mess.getAsInteger("msg_sender_id").intValue() == UserLMS.getInstance(mContext).mId.intValue();
                        conv.mId = conv_id;
                        conversations.put(conv_id, conv);
                    }
                }


                // While the flag is unset, the first batch with messages only clears it, so that
                // download raises no notification; responses without messages leave the flag
                // untouched.
                if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("arg_first_get_message", true)) {
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putBoolean("arg_first_get_message", false).apply();
                } else {
                    //Add notification for new messages
                    if (shouldNotifyUser && newMessages > 0)
                        MyNotificationManager.getInstance(mContext).newMessageReceived(newMessages);
                }

                //Saved updated conversations
                if (conversations.size() > 0) {
                    // updateConv runs once per conversation id, after the conversations from the
                    // response were inserted above.
                    for (String convKey : conversations.keySet()) {
                        conversations.get(convKey).updateConv(mContext);
                    }
                }

                // The provider's count covers every message in the batch, including the user's
                // own, so it can differ from newMessages.
                mNumberOfNewMessages = mContext.getContentResolver().bulkInsert(Message.Messages.CONTENT_URI, listMessages);
                MyLogs.d("  " + mNumberOfNewMessages + "new messages");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // If any request failed we should save the requests
            int i;
            // A task is saved only when its action code is listed and the body starts with the
            // error prefix; the break stops after one save.
            for (i = 0; i < LIST_ACTION_TYPE_TO_SAVE.length; i++) {
                if (LIST_ACTION_TYPE_TO_SAVE[i] == mActionType && mResult.startsWith("{\"ERROR\":\"")) {
                    TaskFailedExecutor.getInstance().saveTask(new TaskFailed(ObservableTaskMessagerie.this), mContext);
                    break;
                }
            }
            // Observers receive the action code so they can tell which request finished and read
            // its result from this task.
            setChanged();
            notifyObservers(mActionType);
        }
    }
}
