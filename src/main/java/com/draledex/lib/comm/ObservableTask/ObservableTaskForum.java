/*
 * Runs one forum request in the background, built on the PREFIX_LMS_URL prefix and chosen by an
 * integer action code, then tells observers it has finished. A task carries an action code, an
 * optional id that is formatted into the request path, and either a text body or a Parcelable of
 * filters; the Parcelable constructor starts the request at once. DoAsyncTask builds the URL from
 * the prefix plus a per-action path resource, sends a GET or POST through HttpRequestManager, and
 * keeps the reply in the inherited mResult. Non-error replies to GET_FORUM_CATEGORY and
 * GET_PARCOURS_CATEGORY are cached in default shared preferences. Error replies for the vote,
 * favorite and handled-mark actions are passed to TaskFailedExecutor, and observers are then
 * notified with the action code.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.forum.ThreadFilters;
import com.draledex.lib.data.provider.UploadableDocument;

import java.util.ArrayList;
import java.util.Map;

/**
 * mContext, mActionType, mId, mDataToPost, mRequestUrl and mResult are not declared here; they
 * come from AbstractObservableTask and are read and written by the inner task.
 */
public class ObservableTaskForum extends AbstractObservableTask {

    /**
     * Action codes select a branch of the switch in doInBackground and are passed to observers.
     * They are not in ascending order. They must stay distinct, and the compiler enforces this
     * because duplicate case labels are rejected.
     */
    public static final int GET_FORUM_ALL_QUESTIONS_PAGE_NUMBER = 104;
    public static final int GET_FORUM_QUESTION = 105;
    public static final int POST_FORUM_ADD_ANSWER_ON_QUESTION = 108;
    public static final int POST_FORUM_DOWNVOTE_QUESTION = 110;
    public static final int POST_FORUM_UNDO_DOWNVOTE_QUESTION = 111;
    public static final int POST_FORUM_UPVOTE_QUESTION = 112;
    public static final int POST_FORUM_SET_AS_FAVORITE_QUESTION = 115;
    public static final int POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION = 116;
    public static final int POST_FORUM_ADD_COMMENT_ON_POST = 117;
    public static final int POST_FORUM_UPVOTE_COMMENT = 102;
    public static final int POST_FORUM_UNDO_UPVOTE_COMMENT = 103;
    public static final int POST_FORUM_ACCEPT_ANSWER = 120;
    public static final int POST_FORUM_UNDO_ACCEPT_ANSWER = 122;
    public static final int POST_FORUM_DOWNVOTE_ANSWER = 125;
    public static final int POST_FORUM_UNDO_DOWNVOTE_ANSWER = 126;
    public static final int POST_FORUM_UNDO_UPVOTE_QUESTION = 113;
    public static final int POST_FORUM_UPVOTE_ANSWER = 127;
    public static final int POST_FORUM_UNDO_UPVOTE_ANSWER = 128;
    public static final int POST_FORUM_CERTIFY_ANSWER = 129;
    public static final int POST_FORUM_UNDO_CERTIFY_ANSWER = 130;
    public static final int GET_FORUM_TAGS = 131;
    public static final int GET_FORUM_CATEGORY = 132;
    public static final int GET_FORUM_FORMATEUR = 133;
    public static final int GET_PARCOURS_CATEGORY = 134;
    public static final int POST_FORUM_ASK_QUESTION = 121;
    public static final int POST_MARK_HANDLED_POST_FORMATEUR = 135;
    public static final int POST_UNDO_MARK_HANDLED_POST_FORMATEUR = 136;

    /**
     * These 14 codes cover voting and undoing votes on questions, answers and comments,
     * favoriting, and handled marks. The list decides whether the network check may be skipped and
     * whether an error reply is saved for retry. Accept, certify, ask, answer and comment actions
     * are not in it, so their failures are not saved.
     */
    private static final Integer[] LIST_ACTION_TYPE_TO_SAVE = {POST_FORUM_UPVOTE_QUESTION, POST_FORUM_UNDO_UPVOTE_QUESTION, POST_FORUM_DOWNVOTE_QUESTION, POST_FORUM_UNDO_DOWNVOTE_QUESTION, POST_FORUM_UPVOTE_ANSWER,
            POST_FORUM_UNDO_UPVOTE_ANSWER, POST_FORUM_DOWNVOTE_ANSWER, POST_FORUM_UNDO_DOWNVOTE_ANSWER,
            POST_FORUM_UPVOTE_COMMENT, POST_FORUM_UNDO_UPVOTE_COMMENT, POST_FORUM_SET_AS_FAVORITE_QUESTION,POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION,
            POST_MARK_HANDLED_POST_FORMATEUR, POST_UNDO_MARK_HANDLED_POST_FORMATEUR};
    private final String SOURCE_FORUM = "forum;content";
    private final String SOURCE_AUDIO_FORMATEUR = "audio/webm;liveVideo";
    private final String SOURCE = "forum;content";
    /**
     * Filters for the question-list request. Only the Parcelable constructor sets this, so a task
     * built with a text body sends that request without query parameters.
     */
    private Parcelable requestParcel;

    /**
     * The parent receives null as the body and false as its last flag. Unlike the other
     * constructor, this one starts the background request itself.
     */
    public ObservableTaskForum(Context pContext, int pActionType, Parcelable requestParcel, String pId, ArrayList<UploadableDocument> pListUploadableDocuments) {
        super(pContext, pActionType, null, pId, pListUploadableDocuments, false);
        // Set before the task starts, as doInBackground reads it.
        this.requestParcel = requestParcel;
        execTask();
    }

    /**
     * requestParcel stays null here, and this constructor does not call execTask itself.
     */
    public ObservableTaskForum(Context pContext, int pActionType, String pDataToPost, String pId, ArrayList<UploadableDocument> pListUploadableDocuments) {
        super(pContext, pActionType, pDataToPost, pId, pListUploadableDocuments);
    }

    @Override
    void execTask() {
        // THREAD_POOL_EXECUTOR lets several tasks run at the same time instead of queuing behind
        // each other on AsyncTask's default serial executor.
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Exposes the filter object the task was built with. It is null for tasks built with a text
     * body.
     */
    public Parcelable getRequestParcel() {
        return requestParcel;
    }

    /**
     * Inner, non-static class: it reads the outer task's fields directly, and onPostExecute builds
     * a TaskFailed from ObservableTaskForum.this.
     */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Default timing category, resolved when the inner task is created. Each matched case
         * replaces it before it is passed to the HTTP helper.
         */
        public String mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

        /**
         * Runs on a worker thread. It builds the request for mActionType, sends it, and returns
         * mResult, which becomes onPostExecute's argument.
         */
        @Override
        protected String doInBackground(Void... params) {

            // The request is sent when the device is connected, or when isNetworkRequired, given
            // the saved-action list and this action, returns false. Otherwise nothing is sent and
            // mResult is returned with whatever value it already held.
            if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {

                // A new helper is created for each run, so no helper state is shared between
                // tasks.
                HttpRequestManager lHttpHelper = new HttpRequestManager();

                // An action code with no case here sends nothing and leaves mResult and
                // mRequestUrl unchanged.
                switch (mActionType) {

                    case GET_FORUM_ALL_QUESTIONS_PAGE_NUMBER:

                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_ALL_QUESTIONS_PAGE_FORUM);
                        // The path resource is used without its last character; filters are added as query parameters
                        Uri.Builder lBuilder = Uri.parse(mContext.getString(R.string.PREFIX_LMS_URL)).buildUpon().appendEncodedPath(mContext.getString(R.string.LMS_GET_LIST_QUESTION_FORUM_TEST).substring(0, mContext.getString(R.string.LMS_GET_LIST_QUESTION_FORUM_TEST).length() - 1));
                        // Each filter entry becomes a query parameter, encoded by Uri.Builder. For
                        // example, an entry page→2 yields a URL ending in ?page=2.
                        if (requestParcel != null) {
                            // requestParcel must be a ThreadFilters; any other Parcelable makes
                            // this cast throw.
                            for (Map.Entry<String, String> lEntry : ((ThreadFilters) requestParcel).getPropertyAsHashMap().entrySet()) {
                                lBuilder.appendQueryParameter(lEntry.getKey(), lEntry.getValue());
                            }
                        }

                        // The final URL is stored in mRequestUrl before sending, so it remains
                        // readable on the task after the run.
                        mRequestUrl = lBuilder.build().toString();
                        mResult = lHttpHelper.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                        
                    // The id is inserted with String.format. For a template like
                    // "answer/%s/accept" and mId "42", the path becomes "answer/42/accept",
                    // appended directly to the prefix. The text body is posted as given.
                    case POST_FORUM_ACCEPT_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_ACCEPT_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_ACCEPT_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_ACCEPT_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_ACCEPT_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_ACCEPT_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    // The vote cases below share this pattern. Because they appear in
                    // LIST_ACTION_TYPE_TO_SAVE, their error replies are saved in onPostExecute.
                    case POST_FORUM_UPVOTE_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UPVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UPVOTE_QUESTION_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_UPVOTE_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_UPVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_UPVOTE_QUESTION_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_DOWNVOTE_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_DOWNVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_DONWVOTE_QUESTION_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_DOWNVOTE_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_DOWNVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_UNDO_DONWVOTE_QUESTION_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UPVOTE_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UPVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UPVOTE_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_UPVOTE_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_UPVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_UPVOTE_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_DOWNVOTE_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_DOWNVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_DONWVOTE_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_DOWNVOTE_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_DOWNVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_UNDO_DONWVOTE_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UPVOTE_COMMENT:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UPVOTE_COMMENT_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UPVOTE_COMMENT_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_UPVOTE_COMMENT:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_UPVOTE_COMMENT_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_UPVOTE_COMMENT_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    // The only GET that formats mId into its path. It sends no body.
                    case GET_FORUM_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_A_QUESTIONS_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_GET_DETAIL_QUESTION_FORUM),mId);
                        mResult = lHttpHelper.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                    // The id formatted here is the question the answer is posted to, and the
                    // answer content travels in mDataToPost.
                    case POST_FORUM_ADD_ANSWER_ON_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_AN_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_SEND_ANSWER_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    // Favoriting is also in the saved-action list, so a failed favorite or
                    // unfavorite is stored for retry.
                    case POST_FORUM_SET_AS_FAVORITE_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_SET_AS_FAVORITE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_SET_FAVORITE_QUESTION_FORUM), mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_SET_AS_FAVORITE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_SET_FAVORITE_QUESTION_FORUM), mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    // The comment is posted under the post whose id is mId, and its text comes
                    // from mDataToPost.
                    case POST_FORUM_ADD_COMMENT_ON_POST:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_POST_A_COMMENT_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_SEND_COMMENT_FORUM),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    // No id is formatted into this path; the path resource is appended as it is,
                    // and the question is in mDataToPost.
                    case POST_FORUM_ASK_QUESTION:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_SEND_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_POST_ASK_QUESTION_FORUM_TEST);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    // Certify and undo-certify are not in the saved-action list, so a failed
                    // request is only reported to observers.
                    case POST_FORUM_CERTIFY_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_CERTIFY_ANSWER);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_CERTIFY_ANSWER_FORUM), mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    case POST_FORUM_UNDO_CERTIFY_ANSWER:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_CERTIFY_ANSWER);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_CERTIFY_ANSWER_FORUM), mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    // Fixed path with no id or body.
                    case GET_FORUM_TAGS:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_TAGS_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_TAGS_FORUM);
                        mResult = lHttpHelper.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                    case GET_FORUM_CATEGORY:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CATEGORY_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_CATEGORY_FORUM);
                        mResult = lHttpHelper.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // A reply that begins with the {"ERROR":" prefix is treated as a failure
                        // and is not cached, so any previously cached list stays in place.
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                            // apply writes the preference asynchronously. Readers of this key see
                            // the latest successful reply, stored as raw text.
                            editor.putString("shared_pref_category_forum", mResult).apply();
                        }
                        break;
                    case GET_FORUM_FORMATEUR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_FORUM_FORMATEUR);
                        // mDataToPost is appended to the URL as given, not sent as a body and not
                        // encoded, so it must already be a valid URL suffix.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_FORUM_FORMATEUR) + mDataToPost;
                        mResult = lHttpHelper.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;

                    case GET_PARCOURS_CATEGORY:
                        // This branch reuses the same timing category as GET_FORUM_CATEGORY.
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CATEGORY_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_CATEGORY_PARCOURS);
                        Log.e("AAAA", mRequestUrl);
                        mResult = lHttpHelper.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // Same rule as the forum categories: only non-error replies replace the
                        // cached value, stored under a separate key.
                        if (!mResult.startsWith("{\"ERROR\":\"")) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                            editor.putString("shared_pref_category_parcours", mResult).apply();
                        }
                        break;

                    // Handled marks are in the saved-action list, so failures of both this action
                    // and its undo are queued.
                    case POST_MARK_HANDLED_POST_FORMATEUR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_SEND_HANDLED);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_POST_FORUM_FORMATEUR_HANDLED),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;

                    case POST_UNDO_MARK_HANDLED_POST_FORMATEUR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_SEND_UNDO_HANDLED);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) +  String.format(mContext.getString(R.string.LMS_POST_FORUM_FORMATEUR_UNDO_HANDLED),mId);
                        mResult = lHttpHelper.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                }
            }

            // The value returned here reaches onPostExecute as pResult; that method itself reads
            // mResult, which holds the same value.
            return mResult;
        }

        /**
         * Returns the reply kept on the outer task. It is set only once doInBackground has sent a
         * request.
         */
        public String getmResult() {
            return mResult;
        }

        /**
         * Runs on the main thread after doInBackground. It saves failed requests of the listed
         * types before notifying observers.
         */
        @Override
        protected void onPostExecute(String pResult) {
            super.onPostExecute(pResult);

            // Failed actions of the saved types are stored to be retried later
            for (Integer i : LIST_ACTION_TYPE_TO_SAVE) {
                // i is unboxed and compared by value with the action code. The error test is the
                // same prefix check used for the cached categories.
                if (i == mActionType && mResult.startsWith("{\"ERROR\":\"")) {
                    // The failed task is handed to the shared executor together with the context,
                    // wrapped from the outer task so its fields travel with it.
                    TaskFailedExecutor.getInstance().saveTask(new TaskFailed(ObservableTaskForum.this),mContext);
                    // Stops at the first match, so a failed task is saved once.
                    break;
                }
            }

            // Observers are notified after both success and failure; they can tell the outcome
            // only by reading the task's result.
            setChanged();
            // The action code is the notification argument, so one observer watching several tasks
            // can tell which action finished.
            notifyObservers(mActionType);
        }
    }
}
