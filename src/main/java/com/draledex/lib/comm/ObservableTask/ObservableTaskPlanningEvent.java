/*
 * Runs event and live-meeting requests against the LMS server in the background, chosen by an
 * integer action code, and reports completion to observers. The constructor stores the context,
 * action code, id and payload in the base class. execTask then starts a DoAsyncTask, whose
 * doInBackground builds the URL and request for that code and writes mRequestUrl and mResult on
 * the outer task. onPostExecute queues three write actions for a later retry when their response
 * is an error, then notifies observers with the action code. The EVENTS_GET_MINE response is also
 * cached in default shared preferences.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.module_features_base.utils.MyLogs;

public class ObservableTaskPlanningEvent extends AbstractObservableTask {

  /**
   * Action codes handed to the constructor; each selects one case in doInBackground and is passed
   * back to observers, so the values must stay distinct.
   */
  public static final int EVENT_PARTICIPATE = 300;

  public static final int EVENT_GET_DETAIL = 303;
  public static final int EVENT_GET_STATE_MEETING = 304;
  public static final int EVENT_JOIN_MEETING = 305;
  public static final int EVENTS_GET_MINE = 306;
  public static final int EVENTS_GET_SCHOOL = 307;
  public static final int EVENTS_GET_ALL = 308;
  public static final int GET_UPCOMING_EVENTS = 309;
  public static final int POST_LIVE_FAVORITE = 310;
  public static final int POST_UNDO_LIVE_FAVORITE = 311;

  public static final int EVENT_GET_CAMPUS = 312;
  public static final int EVENT_POST_CAMPUS_PARTICIPATE = 313;
  public static final int EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE = 314;
  public static final int EVENT_GET_CAMPUS_DETAIL = 315;
  public static final int EVENT_POST_CAMPUS_ATTENDANCE = 316;

  /**
   * Write actions whose error responses are saved through TaskFailedExecutor for a retry; the same
   * list is given to isNetworkRequired when deciding whether to send without a connection.
   */
  private static final Integer[] LIST_ACTION_TYPE_TO_SAVE = {
      EVENT_PARTICIPATE,
      POST_LIVE_FAVORITE,
      POST_UNDO_LIVE_FAVORITE
  };

  /**
   * The int id becomes its decimal string, e.g. 42 becomes "42", and is passed after dataToPost
   * because the base constructor takes the payload before the id.
   */
  public ObservableTaskPlanningEvent(Context context, int actionType, int id, String dataToPost) {
    super(context, actionType, dataToPost, String.valueOf(id));
  }

  @Override
  void execTask() {
    // The thread pool executor lets this task run alongside other AsyncTasks instead of waiting in
    // the default serial queue.
    ObservableTaskPlanningEvent.DoAsyncTask doAsyncTask = new ObservableTaskPlanningEvent.DoAsyncTask();
    doAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Inner, non-static class, so it reads and writes the outer task's mContext, mActionType, mId,
   * mDataToPost, mRequestUrl and mResult; observers therefore find the response on the outer task.
   */
  public class DoAsyncTask extends AsyncTask<Void, Integer, String> {

    /**
     * Timing category passed to each request; every case of the switch replaces this initial value
     * before sending.
     */
    public String mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

    public DoAsyncTask() {
      super();
    }

    @Override
    protected String doInBackground(Void... params) {
      // post if network connected or not required
      if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {
        HttpRequestManager httpRequestManager = new HttpRequestManager();

        // When the condition above fails, or the action code matches no case, no request is made
        // and the earlier mResult is returned unchanged.
        switch (mActionType) {
          case EVENT_PARTICIPATE:
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_EVENT_PARTICIPATE);
            // This template takes two format arguments, the id and mDataToPost, so the payload
            // travels in the URL and the POST body is empty.
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL)
                + String.format(mContext.getString(R.string.LMS_EVENT_PARTICIPATE), mId, mDataToPost);
            mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, "");
            break;

          case EVENT_GET_DETAIL:
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_EVENT_DETAIL);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_EVENT_DETAIL), mId);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case EVENT_GET_STATE_MEETING:
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_STATE_MEETING);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_STATE_MEETING);
            mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
            MyLogs.d("EVENT_GET_STATE_MEETING : " + mResult);
            break;

          case EVENT_JOIN_MEETING:
            mCategory = mContext.getResources().getString(R.string.GA_TIMING_JOIN_LIVE);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_SEND_JOIN_MEETING);
            mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
            MyLogs.d("EVENT_JOIN_MEETING : " + mResult);
            break;

          case EVENTS_GET_MINE:
            mCategory = mContext.getString(R.string.GA_TIMING_GET_LIVE_MINE);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_EVENT_LIST_MINE);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);

            // Only non-error responses are cached; commit writes synchronously on this background
            // thread, so the cache is stored before onPostExecute notifies observers.
            if (!mResult.startsWith("{\"ERROR\":")) {
              SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
              sharedPreferences.edit().putString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVENTS, mResult).commit();
            }
            break;

          case EVENTS_GET_SCHOOL:
            mCategory = mContext.getString(R.string.GA_TIMING_GET_LIVE_SCHOOL);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_EVENT_LIST_SCHOOL);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case EVENTS_GET_ALL:
            mCategory = mContext.getString(R.string.GA_TIMING_GET_LIVE_LIST);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_EVENT_LIST_ALL);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case GET_UPCOMING_EVENTS:
            mCategory = mContext.getString(R.string.GA_TIMING_GET_LIVE_LIST_UPCOMING);
            // The fixed query parameter days=30 is appended after the resource path.
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_UPCOMING_EVENT_LIST)
                + "?days=30" ;
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case POST_LIVE_FAVORITE:
            mCategory = mContext.getString(R.string.GA_TIMING_LIVE_FAVORITE);
            // String.format is applied to prefix and path joined together, so a % in the prefix
            // resource would also be read as a format specifier; mId fills the placeholder in the
            // path.
            mRequestUrl = String.format(mContext.getString(R.string.PREFIX_LMS_URL)
                + mContext.getString(R.string.LMS_EVENT_ADD_FAVORITE), mId);
            mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
            break;

          case POST_UNDO_LIVE_FAVORITE:
            mCategory = mContext.getString(R.string.GA_TIMING_LIVE_UNFAVORITE);
            mRequestUrl = String.format(mContext.getString(R.string.PREFIX_LMS_URL)
                + mContext.getString(R.string.LMS_EVENT_REMOVE_FAVORITE), mId);
            mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
            break;

          case EVENT_GET_CAMPUS:
            mCategory = mContext.getString(R.string.GA_TIMING_GET_EVENT_CAMPUS);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_CAMPUS);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          // Both campus participation choices go through sendGetRequest with the id formatted into
          // the path; mDataToPost is not sent.
          case EVENT_POST_CAMPUS_PARTICIPATE:
            mCategory = mContext.getString(R.string.GA_TIMING_EVENT_PARTICIPATE);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_POST_CAMPUS_PARTICIPATE), mId);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE:
            mCategory = mContext.getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_POST_CAMPUS_DO_NOT_PARTICIPATE), mId);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case EVENT_GET_CAMPUS_DETAIL:
            mCategory = mContext.getString(R.string.GA_TIMING_GET_EVENT_DETAIL);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_GET_CAMPUS_DETAIL), mId);
            mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
            break;

          case EVENT_POST_CAMPUS_ATTENDANCE:
            mCategory = mContext.getString(R.string.GA_TIMING_POST_EVENT_ATTENDANCE);
            mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_POST_CAMPUS_ATTENDANCE);
            mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
            break;
        }
      }
      return mResult;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);

      // Integer == int unboxes, so codes compare by value. The error prefix here includes the
      // quote that opens a string value: {"ERROR":"x"} matches, {"ERROR":null} does not.
      for (Integer actionToSave : LIST_ACTION_TYPE_TO_SAVE) {
        // if it's an action to save and our result is an error, save it for a later retry
        if (actionToSave == mActionType && mResult.startsWith("{\"ERROR\":\"")) {
          TaskFailedExecutor taskFailedExecutor = TaskFailedExecutor.getInstance();
          TaskFailed taskFailed = new TaskFailed(ObservableTaskPlanningEvent.this);
          taskFailedExecutor.saveTask(taskFailed, mContext);
          // Stops after the first match, so a failed task is saved at most once.
          break;
        }
      }

      // Runs on the UI thread after any retry save; the action code is the argument so observers
      // can tell which request finished.
      setChanged();
      notifyObservers(mActionType);
    }
  }
}
