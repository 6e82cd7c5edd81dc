/*
 * Runs a scheduled background job that logs the stored user in again and, once a token is
 * returned, fetches courses, syncs connection reports and posts the locally saved deleted and read
 * notification ids. onStartJob counts the login request in mTaskInQueue and registers this job as
 * its observer. update decrements the count for each finished task and adds the follow-up tasks
 * after a usable login response. onTaskDone calls jobFinished only when the count reaches zero,
 * using the parameters kept from onStartJob.
 */
package com.draledex.lib.services.stats;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.Observable;
import java.util.Observer;

/**
 * Job that logs the user in again, then syncs data, connection reports and locally saved notification changes with the server
 */

public class UpdateDataJob extends JobService implements Observer {

	/**
	 * Number of started ObservableTask requests that have not yet reported back through update;
	 * the job ends when it falls to zero.
	 */
	private int mTaskInQueue = 0;
	private JobParameters mJobParam;

	@Override
	public boolean onStartJob(JobParameters params) {
		mJobParam = params;

		MyLogs.d("Launching ObservableTask");

		// The login task is counted before the credential check. When email or password is missing
		// the count is undone, and returning false tells the dispatcher no work is pending.
		mTaskInQueue++;
		// if email/password are missing, there is nothing to do
		if (UserLMS.getInstance(getApplicationContext()).mEmail == null || UserLMS.getInstance(getApplicationContext()).mEmail.isEmpty() ||
				UserLMS.getInstance(getApplicationContext()).mPassword == null || UserLMS.getInstance(getApplicationContext()).mPassword.isEmpty()) {
			mTaskInQueue--;
			return false;
		}

		new ObservableTask(getApplicationContext(), ObservableTask.POST_USER_EMAIL_AUTH, UserLMS.getInstance(getApplicationContext()).getJSONLoginString(), null).addObserver(this);
		// Returning true keeps the job running until onTaskDone calls jobFinished.
		return true;
	}


	@Override
	public void update(Observable observable, Object arg) {
		// The finished task is subtracted first, and any follow-up tasks below raise the count
		// again before onTaskDone checks it. For example, after login 1 becomes 0, then courses
		// add 1, the report sync adds n and two saved lists add 2, so onTaskDone sees 3 + n and
		// waits.
		mTaskInQueue--;
		ObservableTask task = (ObservableTask) observable;
		String response = task.getmResult();

		// arg carries the request type as an int. Only the login response starts follow-ups; every
		// other result just lowers the count and may finish the job.
		if (ObservableTask.POST_USER_EMAIL_AUTH == (int) arg) {
			// A response beginning with an ERROR key counts as a failed login: no token is stored
			// and no follow-ups start.
			if (!response.startsWith("{\"ERROR\":")) {
				JsonElement element;
				try {
					JsonParser parser = new JsonParser();
					element = parser.parse(response);
				} catch (JsonSyntaxException ex) {
					Log.e("UpdateDataJob", "JsonSyntaxException: Json malformed! Server response for POST_USER_EMAIL_AUTH request");
					onTaskDone();
					return;
				}
				if (element != null) {
					JsonObject object;
					try {
						object = element.getAsJsonObject();
					} catch (IllegalStateException e) {
						Log.e("UpdateDataJob", "IllegalStateException: Not a JSON Object: null! Server response for POST_USER_EMAIL_AUTH request");
						onTaskDone();
						return;
					}
					// On rend le AUTH_TOKEN  :o) Wouaou !!!
					if (object.get("token") != null) {
						// Quote characters are stripped from the token. A missing token is stored
						// as an empty string, which skips the data requests below.
						String token = object.get("token").getAsString().replace("\"", "");
						UserLMS.getInstance(this).setNewToken(this, token);
					} else {
						UserLMS.getInstance(this).setNewToken(this, "");
					}
					// on va chercher les données uniquement si on possède le token
					if (!UserLMS.getInstance(getApplicationContext()).mToken.isEmpty()) {
						mTaskInQueue++;
						new ObservableTask(getApplicationContext(), ObservableTask.GET_COURSES, null, null).addObserver(this);
						// syncReportConnection returns how many tasks it started, so their
						// completions are awaited too.
						mTaskInQueue += ReportConnection.getInstance().syncReportConnection(this);

						// on envoie aussi les notifications supprimées ou lues si elles sont sauvegardées localement
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

						String list = pref.getString("key_deleted_notifications_ids", "");
						if (!list.isEmpty()) {
							mTaskInQueue++;
							new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_DELETED, list, null).addObserver(this);
						}
						list = pref.getString("key_readed_notifications_ids", "");
						if (!list.isEmpty()) {
							mTaskInQueue++;
							new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, list, null).addObserver(this);
						}
					}
				}
			}
		}

		onTaskDone();
	}

	private void onTaskDone() {
		if (mTaskInQueue == 0) {
			MyLogs.d("ObservableTask Done");
			// false asks the dispatcher not to reschedule this run.
			jobFinished(mJobParam, false);
		}
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a job stopped by the system is not retried.
		return false;
	}
}
