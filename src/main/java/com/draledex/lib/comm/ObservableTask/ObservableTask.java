/*
 * Sends one request to the LMS server per task, chosen by an integer action type, off the main
 * thread, and caches some replies locally before telling observers. execTask starts a new
 * DoAsyncTask on the shared thread pool. doInBackground builds the URL from string resources and
 * sends a GET or POST through HttpRequestManager, leaving the reply in mResult. For some actions
 * it then saves the reply to default shared preferences, to the notification and user tables, or
 * to the UserLMS profile. onPostExecute, back on the UI thread, hands failed progress posts to
 * TaskFailedExecutor and notifies observers with the action type; this class treats a reply as an
 * error only when it starts with a JSON object whose first key is ERROR.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.parser.PlanningParser;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.UtilDate;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.ArrayList;

public class ObservableTask extends AbstractObservableTask {
    /**
     * Action type codes matched by the switch in doInBackground and passed to observers, so each
     * task is identified by one of these numbers.
     */
    public static final int POST_USER_EMAIL_AUTH = 1;
    public static final int GET_PUBLIC_INFO_PROFILE = 2;
    public static final int GET_MY_PROFILE = 3;
    public static final int GET_COURSES = 4;
    public static final int GET_PLANNING_EVENTS = 5;
    private static final int POST_GET_ECOLE_ID = 6;
    public static final int POST_REPORT_TIMER_COURSES = 7;
    public static final int POST_GET_QUIZZ_INFO = 8;
    public static final int POST_REPORT_GLOBAL_TIMER = 9;
    public static final int GET_SOME_ARTICLES_FROM_BLOG = 10;
    public static final int POST_DEVICE_INFO = 11;
    public static final int GET_APP_VERSION = 12;
    public static final int POST_USERINFOS_FOR_DEMO = 13;
    public static final int POST_RESSOURCE_PROGESS_TODO = 14;
    public static final int POST_RESSOURCE_PROGESS_DOING = 15;
    public static final int POST_RESSOURCE_PROGESS_DONE = 16;
    public static final int POST_NOTIFICATION_READED = 17;
    public static final int POST_NOTIFICATION_DELETED = 18;
    public static final int GET_NOTIFICATIONS = 19;
    public static final int GET_GROUP_INFO = 20;
    public static final int GET_GROUP_ACTIVITY_CONTENT = 21;
    public static final int GET_TOKEN_EVALUATION = 22;
    public static final int GET_MY_RANK = 23;
    public static final int GET_STATS = 24;
    public static final int GET_INIT = 25;
    public static final int POST_MARK_RESSOURCE_AS_FAVORITE = 26;
    public static final int POST_PROFILE_COVER = 29;
    public static final int POST_PROFILE_AVATAR = 30;
    public static final int POST_MY_PROFILE = 31;

    /**
     * Preference key under which GET_STATS caches the raw stats JSON; it is public so other code
     * can read the cached value back.
     */
    public static final String SHARED_PREF_STATS = "shared pref stats";

    // Action types saved for a later retry when their request fails
    private final static Integer[] LIST_ACTION_TYPE_TO_SAVE = new Integer[]{POST_RESSOURCE_PROGESS_TODO, POST_RESSOURCE_PROGESS_DOING, POST_RESSOURCE_PROGESS_DONE};

    /**
     * dataToPost is the body for POST actions, and id is read only by GET_PUBLIC_INFO_PROFILE and
     * GET_TOKEN_EVALUATION, which place it in the URL.
     */
    public ObservableTask(Context context, int actionType, String dataToPost, String id) {
        super(context, actionType, dataToPost, id);
    }

    @Override
    void execTask() {
        // Each call makes a new AsyncTask, since one AsyncTask instance can run only once.
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queuing behind each other
        // on the default serial executor.
        DoAsyncTask task = new DoAsyncTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the current payload under the given key so a failed notification update is not lost.
     * putString overwrites, so only the payload of the latest failure is kept, and apply writes to
     * disk asynchronously.
     */
    private void saveRequestFailureNotificationUpdate(Context context, String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, mDataToPost).apply();
    }

    /**
     * An inner class rather than a static one, so it reads and writes the outer task's fields
     * (mContext, mActionType, mRequestUrl, mResult) directly.
     */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * Default category passed to the send calls; every case in the switch replaces it with its
         * own category before sending.
         */
        public String mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

        @Override
        protected String doInBackground(Void... voids) {
            // The request runs when the device is online, or when isNetworkRequired returns false
            // for this action against the save list. Otherwise nothing is sent and mResult keeps
            // whatever value it already had.
            if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {
                HttpRequestManager mHttpRequestManager = new HttpRequestManager();
                switch(mActionType) {
                    case ObservableTask.POST_USER_EMAIL_AUTH:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_EMAIL_AUTH);
                        // Login posts the credentials payload as is; the reply is not stored here
                        // and reaches observers only through mResult.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_LOGIN);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case ObservableTask.GET_PUBLIC_INFO_PROFILE:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_USER_INFO);
                        // The id given to the constructor is formatted into the public profile
                        // path, so each task fetches one user's profile.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_GET_PUBLIC_PROFILE_INFO), mId);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                    case ObservableTask.GET_MY_PROFILE:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_MY_INFO);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // Only a reply without the error prefix is parsed into the UserLMS
                        // singleton, so a failed fetch leaves the saved profile unchanged.
                        if (!mResult.startsWith("{\"ERROR\":\""))
                            UserLMS.getInstance(mContext).parseAndSaveUserInfos(mResult, mContext);
                        break;
                    case ObservableTask.GET_COURSES:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_COURSES);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_ALL_COURSES);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // Both checks are needed: a reply is parsed only if it is a JSON object
                        // that is not an error, so an HTML page or a JSON array is skipped.
                        if (!mResult.startsWith("{\"ERROR\":\"") && mResult.startsWith("{")) {
                            PlanningParser.parseParcours(mContext, mResult);
                        }
                        break;
                    case ObservableTask.POST_REPORT_TIMER_COURSES:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_REPORT_TIMER_COURSES);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_ACTIVITY_COURSES);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.e("POST_REPORT_TIMER_COURSES : " + mResult);
                        // This check leaves out the quote after the colon, so it matches more than
                        // the other cases: {"ERROR":5} counts as a failure here but would pass the
                        // check the other cases use.
                        boolean isSuccess = !mResult.startsWith("{\"ERROR\":");
                        // ReportConnection is told the outcome either way, so its course sync ends
                        // on failure as well as on success.
                        ReportConnection.getInstance().onCourseSessionsSyncDone(isSuccess);
                        break;
                    case ObservableTask.POST_GET_QUIZZ_INFO:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_INFO_QUIZZ);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_QUIZ_DETAIL);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_GET_QUIZZ_INFO : " + mResult);
                        break;
                    case ObservableTask.POST_REPORT_GLOBAL_TIMER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_REPORT_GLOBAL_TIMER);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_GLOBAL_TIMER);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.e("POST_REPORT_GLOBAL_TIMER : " + mResult);
                        boolean isAppSuccess = !mResult.startsWith("{\"ERROR\":");
                        ReportConnection.getInstance().onAppSessionsSyncDone(isAppSuccess);
                        break;
                    case ObservableTask.GET_SOME_ARTICLES_FROM_BLOG:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_SOME_BLOG_ARTICLE);
                        // No LMS prefix is added here; the resource holds the full blog URL.
                        mRequestUrl = mContext.getString(R.string.LMS_GET_ARTICLE_BLOG);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // The blog reply is cached under shared_pref_blog only when it is a JSON
                        // array, so a failure keeps the previously cached articles.
                        if (!mResult.startsWith("{\"ERROR\":\"")
                                && mResult.startsWith("[")) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("shared_pref_blog", mResult).apply();
                        }
                        MyLogs.d("GET_SOME_ARTICLES_FROM_BLOG : " + mResult);
                        break;
                    case ObservableTask.POST_DEVICE_INFO:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_DEVICE_INFOS);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_REG_DEVICE);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_REG_DEVICE : " + mResult);
                        break;
                    case ObservableTask.GET_APP_VERSION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_APP_VERSION);
                        // The prefix URL alone is requested; the version data is whatever the
                        // server root returns.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        MyLogs.d("POST_REG_DEVICE : " + mResult);
                        break;
                    case ObservableTask.POST_USERINFOS_FOR_DEMO:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_FOR_DEMO);
                        // The demo sign-up URL comes from a format resource filled with the
                        // sanitized app name, with no LMS prefix.
                        mRequestUrl = String.format(mContext.getResources().getString(R.string.LMS_REGISTER_FOR_DEMO), mContext.getString(R.string.sanitized_appName));
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_USERINFOS_FOR_DEMO : " + mResult);
                        break;
                    // The three progress cases differ only in their URL resource. On an error
                    // reply, onPostExecute saves the task through TaskFailedExecutor.
                    case ObservableTask.POST_RESSOURCE_PROGESS_TODO:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_PROGRESS);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_SEND_PROGRESS_TODO);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.POST_RESSOURCE_PROGESS_DOING:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_PROGRESS);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_SEND_PROGRESS_DOING);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.POST_RESSOURCE_PROGESS_DONE:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_PROGRESS);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_SEND_PROGRESS_DONE);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.POST_NOTIFICATION_READED:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_NOTIFICATION_READ);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_POST_NOTIFICATION_READED);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        // On failure the payload is kept under key_readed_notifications_ids; on
                        // success that key is reset to an empty string, so the stored value
                        // reflects only the latest attempt.
                        if (mResult.startsWith("{\"ERROR\":\""))
                            saveRequestFailureNotificationUpdate(mContext, "key_readed_notifications_ids");
                        else
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("key_readed_notifications_ids", "").apply();
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.POST_NOTIFICATION_DELETED:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_NOTIFICATION_DELETED);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_POST_NOTIFICATION_DELETED);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        // Same pattern as the read case, using key_deleted_notifications_ids.
                        if (mResult.startsWith("{\"ERROR\":\""))
                            saveRequestFailureNotificationUpdate(mContext, "key_deleted_notifications_ids");
                        else
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("key_deleted_notifications_ids", "").apply();
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.GET_NOTIFICATIONS:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_NOTIFICATION);
                        // The count=100 query parameter asks for up to a hundred notifications in
                        // one call.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_GET_NOTIFICATION) + "?count=100";
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            // The table is emptied before the new rows are inserted, so after a
                            // successful fetch it holds exactly the server's current list instead
                            // of merging with older rows.
                            Notification.Notifications.clearTable(mContext);
                            ArrayList<Notification> notifications = new ArrayList<>();
                            ArrayList<User> users = new ArrayList<>();
                            ArrayList<Integer> senderIds = new ArrayList<>();
                            JsonParser jsonParser = new JsonParser();
                            // The reply must be a JSON array; Gson's getAsJsonArray throws
                            // IllegalStateException for any other shape.
                            JsonArray arrayList = jsonParser.parse(mResult).getAsJsonArray();
                            Notification notification;
                            for (JsonElement obj : arrayList) {
                                Gson gson = new Gson();
                                // Each array element is turned back into text and mapped onto a
                                // Notification by Gson's field mapping.
                                notification = gson.fromJson(obj.toString(), Notification.class);
                                // Missing read dates and messages become empty strings, so the
                                // stored rows never carry null for these two fields.
                                if (notification.mReadDate == null) {
                                    notification.mReadDate = "";
                                }
                                if (notification.mMessage == null) {
                                    notification.mMessage = "";
                                }
                                // The server's ISO date string is replaced by the timestamp string
                                // UtilDate derives from it before the row is stored.
                                notification.mDate = UtilDate.getTimeStampStringFromIsoServer(notification.mDate, mContext);
                                notifications.add(notification);
                                if (!senderIds.contains(notification.mSender.mId)) {
                                    senderIds.add(Integer.valueOf(notification.mSender.mId));
                                    users.add(notification.mSender);
                                }
                            }
                            // Senders are written before the notifications that point to them.
                            User.Users.bulkInsertOnly(mContext, users);
                            Notification.Notifications.bulkInsert(mContext, notifications);
                        }
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.GET_TOKEN_EVALUATION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_TOKEN_EVALUATION);
                        // mId is split on ';' and fields 1 and 2 fill the format, so an id of
                        // "a;7;42" gives 7 and 42. An id with fewer than three parts throws
                        // ArrayIndexOutOfBoundsException here.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getResources().getString(R.string.LMS_GET_TOKEN_EVALUATION), mId.split(";")[1], mId.split(";")[2]);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        MyLogs.d("POST_PROGRESS : " + mResult);
                        break;
                    case ObservableTask.GET_MY_RANK:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CLASSEMENT);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.GET_MY_RANK);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        MyLogs.d("GET MY RANK : " + mResult);
                        break;
                    case ObservableTask.GET_STATS:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_STATS);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.GET_STATS);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // The raw stats JSON is cached under SHARED_PREF_STATS only on
                            // success, so a failed call keeps the last good stats.
                            editor.putString(SHARED_PREF_STATS, mResult).apply();
                        }
                        MyLogs.d("GET STATS : " + mResult);
                        break;
                    case ObservableTask.GET_INIT:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_INIT);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_INIT);
                        mResult = mHttpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // On success the init preference is set to an empty string; the reply
                            // itself is not stored and reaches observers only through mResult.
                            editor.putString(SharedPreferenceKeys.KEY_PREF_INIT_API, "").apply();
                        }
                        break;
                    case ObservableTask.POST_MARK_RESSOURCE_AS_FAVORITE:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_MARK_RESSOURCE_AS_FAVORITE);
                        // The payload is added to the URL path and also sent as the POST body.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.LMS_POST_MARK_RESSOURCE_AS_FAVORITE) + mDataToPost;
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        MyLogs.d("POST_FAVORITE : " + mResult);
                        break;
                    case ObservableTask.POST_PROFILE_COVER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_PROFILE_COVER);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.POST_PROFILE_COVER);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case ObservableTask.POST_PROFILE_AVATAR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_PROFILE_AVATAR);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getResources().getString(R.string.POST_PROFILE_AVATAR);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case ObservableTask.POST_MY_PROFILE:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_MY_INFO);
                        // This uses the same URL resource as GET_MY_PROFILE, but with POST and the
                        // edited profile as the body.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO);
                        mResult = mHttpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        // The server answers the updated profile, stored as the login stores it.
                        if (!mResult.startsWith("{\"ERROR\":\""))
                            UserLMS.getInstance(mContext).parseAndSaveUserInfos(mResult, mContext);
                        break;
                    // Action types with no case, such as GET_PLANNING_EVENTS or GET_GROUP_INFO,
                    // send nothing and leave mResult unchanged.
                    default:
                        break;
                }
            }
            // The returned value reaches onPostExecute as result, and it is the same object that
            // onPostExecute then reads through the mResult field.
            return mResult;
        }


        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so observers are called there too.
            super.onPostExecute(result);
            // The loop checks whether this task is one of the three progress types. The Integer
            // from the array is unboxed for ==, so the comparison is numeric; for example, 15
            // matches POST_RESSOURCE_PROGESS_DOING.
            for (Integer i : LIST_ACTION_TYPE_TO_SAVE) {
                if (i == mActionType) {
                    if (mResult.startsWith("{\"ERROR\":\"")) {
                        // The whole ObservableTask, with its action type and payload, is wrapped
                        // and handed to TaskFailedExecutor, which keeps it using the context.
                        TaskFailed taskFailed = new TaskFailed(ObservableTask.this);
                        TaskFailedExecutor.getInstance().saveTask(taskFailed, mContext);
                    }
                    // The types are distinct, so the search can stop at the first match.
                    break;
                }
            }
            // Observers always get the action type as the argument, on success or failure, so one
            // observer shared by several tasks can tell which request has finished.
            setChanged();
            notifyObservers(mActionType);
        }
    }
}
