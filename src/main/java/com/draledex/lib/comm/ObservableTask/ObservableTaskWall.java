/*
 * Runs wall and newsfeed requests in the background, picked by an integer action code in the 400
 * range. execTask starts a DoAsyncTask on the thread pool, and doInBackground builds a URL from
 * string resources plus mId or mDataToPost, then sends a GET, POST or DELETE through
 * HttpRequestManager and keeps the answer in mResult. onPostExecute, on the main thread, hands
 * like and unlike actions whose answer starts with an error JSON prefix to TaskFailedExecutor for
 * later replay. It then notifies observers with the action code. All request state (context,
 * action, id, body, URL, category, result) lives in fields inherited from AbstractObservableTask,
 * which the inner task reads and writes.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.os.AsyncTask;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.ArrayList;

public class ObservableTaskWall extends AbstractObservableTask {

    /**
     * TaskFailedExecutor routes stored codes from 400 to 499 to this class when replaying, so any
     * new wall code must stay inside that range.
     */
    public static final int GET_ALL_TAGS = 400;
    public static final int POST_NEW_POSTS_ON_WALL = 401;
    public static final int POST_LIKE_POSTS_ON_WALL = 402;
    public static final int POST_UNDO_LIKE_POSTS_ON_WALL = 403;
    public static final int POST_COMMENT_ON_POSTS_WALL = 404;
    public static final int POST_LIKE_COMMENTS_ON_WALL = 405;
    public static final int POST_UNDO_LIKE_COMMENTS_ON_WALL = 406;
    public static final int DELETE_POST = 407;
    public static final int POST_PIN_POSTS_WALL = 408;
    public static final int POST_UNDO_PIN_POSTS_WALL = 409;
    public static final int GET_ONE_POST_WALL = 410;
    public static final int GET_CONTENT_WORKGROUP = 412;
    public static final int POST_NEW_POST_WORKGROUP = 414;
    public static final int POST_NEWSFEED_WALL_V3 = 415;
    public static final int GET_NEWSFEED_MEMBERS_V3 = 416;
    private String SOURCE = "newsfeed;content";
    /**
     * Only these codes are saved for retry in onPostExecute; the same array is also passed to
     * isNetworkRequired before sending.
     */
    public static final Integer[] LIST_ACTION_TYPE_TO_SAVE = {POST_LIKE_POSTS_ON_WALL, POST_UNDO_LIKE_POSTS_ON_WALL, POST_LIKE_COMMENTS_ON_WALL, POST_UNDO_LIKE_COMMENTS_ON_WALL};

    /**
     * Inner, non-static task, so it reads and fills the outer task's fields directly; it takes no
     * parameters and returns the server answer as a String.
     */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        public DoAsyncTask() {
            // Default timing category; every case in the switch overwrites it, so it only stays
            // for a code with no case, such as GET_ALL_TAGS.
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // A request is sent when the device is online, or when isNetworkRequired returns false
            // for this action; otherwise nothing is sent and mResult keeps the value it already
            // had.
            if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {
                HttpRequestManager hClient = new HttpRequestManager();

                // Codes without a case, such as GET_ALL_TAGS, send no request and leave mResult
                // untouched.
                switch (mActionType) {

                    case POST_NEW_POSTS_ON_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_SEND_POST_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_NEW_POST_WALL);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    case POST_NEWSFEED_WALL_V3:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_WORKGROUP_POSTS);
                        // mDataToPost is used twice here: appended to the URL and also sent as the
                        // POST body.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_NEWSFEED_WALL_V4) + mDataToPost;
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    case POST_NEW_POST_WORKGROUP:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_NEW__WORKGROUP_POSTS);
                        // Same endpoint as POST_NEW_POSTS_ON_WALL; only the timing category
                        // differs.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_NEW_POST_WALL);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    case POST_LIKE_POSTS_ON_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_LIKE_POST_WALL);
                        // String.format puts mId into the placeholder of the resource pattern, so
                        // a null mId would be inserted as the text "null".
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_LIKE_POST_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_UNDO_LIKE_POSTS_ON_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_LIKE_POST_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_LIKE_POST_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_COMMENT_ON_POSTS_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_SEND_COMMENT_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_NEW_COMMENT_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_LIKE_COMMENTS_ON_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_LIKE_COM_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_LIKE_COM_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_UNDO_LIKE_COMMENTS_ON_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_LIKE_COM_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_LIKE_COM_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case DELETE_POST:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_DELETE_POST_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_DELETE_POST_WALL), mId);
                        // DELETE carries no body, so mDataToPost is not sent for this action.
                        mResult = hClient.sendDeleteRequest(mContext, mRequestUrl, mCategory);
                        MyLogs.d("DELETE_POST : " + mResult);
                        break;
                    case POST_PIN_POSTS_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_PIN_POST_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_PIN_POST_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_UNDO_PIN_POSTS_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_PIN_POST_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_PIN_POST_WALL), mId);
                        mResult = hClient.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case GET_ONE_POST_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_ONE_POST_WALL);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_GET_POST_WALL_DETAIL), mId);
                        // Plain GET with no body; the post is selected only by the mId inside the
                        // formatted path.
                        mResult = hClient.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                    case GET_CONTENT_WORKGROUP:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_WORKGROUP_POSTS);
                        // mDataToPost is not a body here; it is appended as a suffix after the
                        // path that mId was formatted into.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_GET_WORKGROUP_POST), mId) + mDataToPost;
                        mResult = hClient.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                    case GET_NEWSFEED_MEMBERS_V3:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_WORKGROUP);
                        // Fixed URL: neither mId nor mDataToPost takes part in this request.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_NEWSFEED_MEMBERS_V3_TEST);
                        mResult = hClient.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                }
            }
            // This value becomes the argument s of onPostExecute, although onPostExecute reads
            // mResult directly.
            return mResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Actions in LIST_ACTION_TYPE_TO_SAVE are kept for a later retry when the server answers with an error
            for (Integer iteratforaction : LIST_ACTION_TYPE_TO_SAVE) {
                // The Integer from the array is unboxed, so this compares values, not references.
                if (iteratforaction == mActionType) {
                    // An answer counts as failed only if its text starts with the JSON prefix
                    // {"ERROR":" ; any other answer is treated as success.
                    if (mResult.startsWith("{\"ERROR\":\"")) {
                        // TaskFailed copies the action, id, URL, category, body and documents from
                        // this task; saveTask skips it if an equal entry is already stored.
                        TaskFailedExecutor.getInstance().saveTask((new TaskFailed(ObservableTaskWall.this)), mContext);
                    }
                    // Each code appears once in the array, so the search stops at the first match.
                    break;
                }
            }
            // java.util.Observable delivers notifyObservers only after setChanged; without it,
            // observers such as TaskFailedExecutor.update would never run and its pending count
            // would not drop.
            setChanged();
            notifyObservers(mActionType);
        }
    }

    public ObservableTaskWall(Context context, int action, String data, String id, ArrayList<UploadableDocument> listUploadableDocuments) {
        super(context, action, data, id, listUploadableDocuments);
    }

    @Override
    void execTask() {

        // A new AsyncTask is needed on each call because one instance can only be executed once;
        // THREAD_POOL_EXECUTOR lets several requests run at the same time instead of one after
        // another.
        DoAsyncTask doAsyncTask = new DoAsyncTask();
        doAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
