/*
 * Fetches training or category lists in the background, chosen by an integer action code, then
 * notifies observers with that code. execTask starts a DoAsyncTask on the thread pool executor,
 * and its doInBackground stores the URL and response in the outer task's mRequestUrl and mResult,
 * where observers read them. Unlike the planning-event task, it sends without any network check
 * and saves no failed request for retry.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;

public class ObservableTaskServices extends AbstractObservableTask {

  public static final int GET_ELEPHORM_TRAININGS = 601;
  public static final int GET_ELEPHORM_CATEGORIES = 602;

  public ObservableTaskServices(Context context, int actionType, String dataToPost, String id) {
    super(context, actionType, dataToPost, id);
  }

  @Override
  void execTask() {
    ObservableTaskServices.DoAsyncTask doAsyncTask = new ObservableTaskServices.DoAsyncTask();
    doAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public class DoAsyncTask extends AsyncTask<Void, Integer, String> {

    public String mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

    public DoAsyncTask() {
      super();
    }

    @Override
    protected String doInBackground(Void... params) {
      HttpRequestManager httpRequestManager = new HttpRequestManager();
      Resources resources = mContext.getResources();

      // An action code matching neither case sends nothing and returns the earlier mResult.
      switch (mActionType) {
        case GET_ELEPHORM_TRAININGS:
          mCategory = resources.getString(R.string.GA_TIMING_GET_ELEPHORM_TRAININGS);
          // This URL comes wholly from its own resource with mId filled in, without the LMS prefix
          // used for categories.
          mRequestUrl = String.format(resources.getString(R.string.ELEPHORM_URL_TRAININGS), mId);
          mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
          break;

        case GET_ELEPHORM_CATEGORIES:
          mCategory = resources.getString(R.string.GA_TIMING_GET_ELEPHORM_CATEGORIES);
          mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_ELEPHORM_CATEGORIES);
          mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
          break;

      }
      return mResult;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      setChanged();
      notifyObservers(mActionType);
    }
  }
}
