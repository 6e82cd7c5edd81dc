/*
 * Runs one team request against the LMS server per instance, chosen by an action code, on the
 * shared thread pool: listing active teams, listing a team's members, or fetching a team wall.
 * Action codes without a switch branch finish without sending anything. When a teams or members
 * request returns an error body, the task is saved through TaskFailedExecutor. In every case
 * observers are then notified with the action code.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.UploadableDocument;

import java.util.ArrayList;

public class ObservableTaskMyTeam extends AbstractObservableTask {

    public static final int TEAMS_GET_ALL_ACTIVE = 301;
    public static final int TEAMS_GET_MEMBERS = 302;
    public static final int TEAMS_GET_WALL = 303;
    public static final int POST_NEW_POSTS_ON_TEAM_WALL = 304;
    public static final int POST_LIKE_POSTS_ON_TEAM_WALL = 305;
    public static final int POST_UNDO_LIKE_POSTS_ON_TEAM_WALL = 306;
    public static final int POST_COMMENT_ON_POSTS_TEAM_WALL = 307;
    public static final int POST_LIKE_COMMENTS_ON_TEAM_WALL = 308;
    public static final int POST_UNDO_LIKE_COMMENTS_ON_TEAM_WALL = 309;
    public static final int DELETE_TEAM_POST = 310;
    public static final int POST_PIN_POSTS_TEAM_WALL = 311;
    public static final int POST_UNDO_PIN_POSTS_TEAM_WALL = 312;
    public static final int GET_ONE_POST_TEAM_WALL = 313;
    public static final int GET_CONTENT_TEAM_WORKGROUP = 314;
    public static final int POST_NEW_POST_TEAM_WORKGROUP = 315;
    public static final int POST_NEWSFEED_TEAM_WALL_V3 = 316;
    /**
     * Actions saved on an error body; the same list goes to isNetworkRequired to decide whether
     * the request may run offline.
     */
    private static final Integer[] LIST_ACTION_TYPE_TO_SAVE = new Integer[]{
        TEAMS_GET_ALL_ACTIVE, TEAMS_GET_MEMBERS
    };
    private final String SOURCE = "Teams;select";
    /**
     * Set only by the Parcelable constructor; the String constructor leaves it null.
     */
    private Parcelable requestParcel;

    public ObservableTaskMyTeam(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> listUploadableDocuments) {
        super(context, actionType, dataToPost, id, listUploadableDocuments);
    }

    public ObservableTaskMyTeam(Context context, int actionType, Parcelable request, String id, ArrayList<UploadableDocument> listUploadableDocuments) {
        // Passes null as the data to post, so branches that use mDataToPost get null for this
        // variant.
        super(context, actionType, null, id, listUploadableDocuments);
        requestParcel = request;
    }

    @Override
    void execTask() {
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Parcelable getRequestParcel() {
        return requestParcel;
    }

    /* **** **** * **** **** * **** **** * **** **** *

	 * 
	 * Class for async task request
	 *
	 */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {

        public String mCategory;

        public DoAsyncTask() {
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs when online, or offline for actions that isNetworkRequired reports as not
            // needing the network; otherwise mResult is returned unchanged.
            if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {
                HttpRequestManager requestManager = new HttpRequestManager();

                switch (mActionType) {
                    case TEAMS_GET_ALL_ACTIVE:
                        // Both the teams and members branches report under this same timing
                        // category.
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_ACCEPT_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_ALL_TEAMS);
                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);

                        break;

                    case TEAMS_GET_MEMBERS:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_ACCEPT_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_GET_MEMBERS_TEAMS), mId);
                        mResult = requestManager.sendGetRequest(mContext, mRequestUrl, mCategory);

                        break;

                    case TEAMS_GET_WALL:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_WORKGROUP_POSTS);
                        // mDataToPost is both appended to the URL and sent as the POST body.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_NEWSFEED_WALL_V4) + mDataToPost;
                        mResult = requestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);

                        break;

                    default:
                        break;
                }
            }

            return mResult;
        }

        public String getmResult() {
            return mResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Si on a un échec on met en stock la requête
            for (Integer anLIST_ACTION_TYPE_TO_SAVE : LIST_ACTION_TYPE_TO_SAVE) {
                // Only teams and members actions are saved, and only when the body starts with the
                // error prefix; the break limits it to one saved task.
                if (anLIST_ACTION_TYPE_TO_SAVE == mActionType && mResult.startsWith("{\"ERROR\":\"")) {
                    TaskFailedExecutor.getInstance().saveTask(new TaskFailed(ObservableTaskMyTeam.this), mContext);
                    break;
                }
            }

            // Observers get the action code to tell which request finished.
            setChanged();
            notifyObservers(mActionType);
        }
    }
}
