/*
 * Runs one evaluation request per task on a background thread and reports it to observers. The
 * constructor starts a DoAsyncTask through execTask. Its doInBackground picks the category and URL
 * from mActionType and sends a GET or POST with HttpRequestManager. It keeps the response in
 * mResult, and on a non-error response it caches the response in the default shared preferences or
 * removes a stored key. onPostExecute then runs on the main thread, may hand a failed task to
 * TaskFailedExecutor, and notifies observers with the action type.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.module_features_base.utils.MyLogs;

public class ObservableTaskEval extends AbstractObservableTask {
    /**
     * Action type codes matched against mActionType in the switch below. Any other value sends no
     * request and leaves mResult at its default error JSON.
     */
    private static final int POST_EVALUATION_CREATE_COPY=505;
    public static final int POST_EVALUATION_TRANSMIT=504;
    public static final int POST_EVALUATION_UPLOAD=503;
    public static final int GET_EVALUATION_MODEL=502;
    public static final int GET_EVALUATION_DETAIL=501;
    public static final int GET_EVALUATION_LIST=500;



    /**
     * Action types whose error results are handed to TaskFailedExecutor in onPostExecute.
     */
    private static final int[] LIST_ACTION_TYPE_TO_SAVE = {};

    public ObservableTaskEval(Context context, int actionType, String dataToPost, String id) {
        super(context, actionType, dataToPost, id);
    }

    /**
     * DoAsyncTask wrapper in ObservableTask
     */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * Initialized when the inner task is created and reads the outer mContext, so the context
         * must already be set. This field hides the outer mCategory: the assignments in
         * doInBackground change it, not the value that getmCategory returns.
         */
        public  String mCategory =  mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

        @Override
        protected String doInBackground(Void... params) {
            // Without a connection no request is made, and the method returns whatever mResult
            // already holds, normally the default error JSON. Observers are still notified.
            if (HttpRequestManager.isNetworkConnected(mContext)) {
                    HttpRequestManager requestManager = new HttpRequestManager();
                    switch (mActionType) {



                        case GET_EVALUATION_LIST:
                            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_ALL_EVALUATION);
                            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_ALL_EVALUATION);
                            mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                            // A response counts as success when it does not start with the error
                            // JSON prefix, and only then is it cached. commit writes
                            // synchronously, which is acceptable on this background thread.
                            if (!mResult.startsWith("{\"ERROR\":\"")) {
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().
                                        putString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVALUATIONS, mResult).commit();
                            }
                            break;

                        case GET_EVALUATION_DETAIL:
                            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_DETAIL_EVALUATION);
                            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_GLOBAL_TIMER);
                            mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                            if (!mResult.startsWith("{\"ERROR\":\"")) {
                                // After passing the error check, the response is stored only when
                                // it starts with [, that is, a JSON array. Any other body is
                                // returned but not cached.
                                if (mResult.startsWith("[")) {
                                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                            .putString("shared_pref_blog", mResult)
                                            .apply();
                                }
                            }
                            break;

                        case GET_EVALUATION_MODEL:
                            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_EVALUATION_MODEL);
                            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_GLOBAL_TIMER);
                            mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                            if (!mResult.startsWith("{\"ERROR\":\"")) {
                                if (mResult.startsWith("[")) {
                                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                            .putString("shared_pref_blog", mResult)
                                            .apply();
                                }
                            }
                            break;

                        case POST_EVALUATION_UPLOAD:
                            mCategory = mContext.getResources().getString(R.string.GA_TIMING_REPORT_GLOBAL_TIMER);
                            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_GLOBAL_TIMER);
                            mResult = requestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                            MyLogs.d("POST_REPORT_GLOBAL_TIMER : " + mResult);
                            // This prefix leaves out the opening quote of the value, so any object
                            // starting with the ERROR key counts as a failure, whatever the
                            // value's type. On success the stored key is removed.
                            if (!mResult.startsWith("{\"ERROR\":")) {
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("trackink.global.sum").apply();
                            }
                            break;

                        case POST_EVALUATION_TRANSMIT:
                            mCategory = mContext.getResources().getString(R.string.GA_TIMING_REPORT_GLOBAL_TIMER);
                            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_GLOBAL_TIMER);
                            mResult = requestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                            MyLogs.d("POST_REPORT_GLOBAL_TIMER : " + mResult);
                            if (!mResult.startsWith("{\"ERROR\":")) {
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("trackink.global.sum").apply();
                            }
                            break;

                        case POST_EVALUATION_CREATE_COPY:
                            mCategory = mContext.getResources().getString(R.string.GA_TIMING_REPORT_GLOBAL_TIMER);
                            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_REPPORT_GLOBAL_TIMER);
                            mResult = requestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                            MyLogs.d("POST_REPORT_GLOBAL_TIMER : " + mResult);
                            if (!mResult.startsWith("{\"ERROR\":")) {
                                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("trackink.global.sum").apply();
                                }
                            break;
                    }

            }
            return mResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only action types listed in LIST_ACTION_TYPE_TO_SAVE that have an error result are
            // saved through TaskFailedExecutor. The loop stops at the first match.
            for (int typetoSave : LIST_ACTION_TYPE_TO_SAVE) {
                if (typetoSave == mActionType) {
                    if (mResult.startsWith("{\"ERROR\":\"")) {
                        TaskFailedExecutor.getInstance().saveTask(new TaskFailed(ObservableTaskEval.this), mContext);
                    }
                    break;
                }
            }
            // notifyObservers does nothing unless setChanged is called first. Passing mActionType
            // lets an observer that watches several tasks tell which request finished.
            setChanged();
            notifyObservers(mActionType);
        }
    }

    /**
     * Store persistently the url and datas of the failed task
     *
     * @param actionTypeString
     * @param context
     */
    private void saveRequestFailureNotificationUpdate(Context context, String actionTypeString) {
        String status = mDataToPost;
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(actionTypeString, status);
        editor.apply();

    }

    /**
     * Execute the DoAsyncTask
     */
    @Override
    void execTask() {
        final DoAsyncTask downloadContactTask = new DoAsyncTask();
        // THREAD_POOL_EXECUTOR lets several tasks run at once instead of queuing them one after
        // another on the default serial executor.
        downloadContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
