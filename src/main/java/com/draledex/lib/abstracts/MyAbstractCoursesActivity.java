/*
 * Base for course screens: on each resume it reports the session to ReportConnection and records
 * the screen with Firebase Analytics. For a connected user it also starts and binds
 * TrackerService, and onPause ends the session and unbinds. Subclasses supply only the screen name
 * through getPageNameForAnalytics, and can log custom events through sendEventAnalytics. The user
 * object is set in onCreate and read in onResume, so onCreate must run first. The
 * ServiceConnection field is the shared key between binding in manageServices and unbinding in
 * onPause.
 */
package com.draledex.lib.abstracts;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draledex.lib.MyApplication;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.services.stats.TrackerService;
import com.draledex.lib.utils.reportConnection.ReportConnection;

import java.util.List;

public abstract class MyAbstractCoursesActivity extends AppCompatActivity {
    private static final String TAG = "MyAbstractTimerTracker";
    protected UserLMS mUserLMS;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserLMS.init is called before getInstance, and both receive the application context
        // rather than this activity.
        UserLMS.init(getApplicationContext());
        mUserLMS = UserLMS.getInstance(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportConnection.getInstance().onResumeAppSession(this);
        supportInvalidateOptionsMenu();
        // A null page name skips the screen report (see sendInfoAnalytics).
        sendInfoAnalytics(getPageNameForAnalytics());
        // Tracking runs only for a connected user; otherwise nothing is bound, and the unbind in
        // onPause throws and is caught.
        if (mUserLMS.isConnected()) {
            // Below API 26 the service can be started directly; from API 26 startService throws
            // IllegalStateException while the app is in the background, so the foreground check
            // comes first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                manageServices();
            } else {
                manageServicesOnLatestAndroidOS();
            }
        }
    }

    @Override
    protected void onPause() {
        ReportConnection.getInstance().onPauseAppSession();
        try {
            // unbindService throws IllegalArgumentException when this connection was never bound,
            // for example when the user was not connected at resume, and the catch ignores that
            // case. Unbinding on each pause pairs with binding on each resume.
            this.unbindService(mServiceConnectionTracker);
        } catch (Exception e) {
            // Unregistered
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * All functions we have to do for the onUserInteraction method are in ReportConnection.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ReportConnection.getInstance().onUserInteraction();
    }

    /**
     * Starts the tracker service only when the app's first process is in the foreground.
     */
    private void manageServicesOnLatestAndroidOS() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            Log.e(TAG, "Failed to start Tracker and SignalR services. Cause: activityManager is NULL");
            return;
        }
        // On newer Android versions this list holds only the calling app's own processes, and
        // index 0 is taken as the app's main process.
        List<ActivityManager.RunningAppProcessInfo> listProcesses = activityManager.getRunningAppProcesses();
        if (listProcesses == null) {
            Log.e(TAG, "Failed to start Tracker service. Cause: getRunningAppProcesses() returned a null list");
            return;
        }
        if (listProcesses.isEmpty()) {
            Log.e(TAG, "Failed to start Tracker service. Cause: getRunningAppProcesses() returned empty list");
            return;
        }
        ActivityManager.RunningAppProcessInfo mainProcess = listProcesses.get(0);
        // Lower importance values rank higher: IMPORTANCE_FOREGROUND is 100, so a process at 100
        // passes, while one at 200 (IMPORTANCE_VISIBLE) is refused and only logged.
        if (mainProcess != null && mainProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            try {
                manageServices();
            } catch (Exception ex) {
                Log.e(TAG, "Failed to start Tracker service. Error -> " + ex);
            }
        } else Log.e(TAG, "Failed to start Tracker service.");
    }


    private void manageServices() {
        Intent serviceTrackerIntent = new Intent(getApplicationContext(), TrackerService.class);
        // Started as well as bound: the started state keeps the service running after onPause
        // unbinds, and BIND_AUTO_CREATE creates it if it is not running.
        startService(serviceTrackerIntent);
        bindService(serviceTrackerIntent, mServiceConnectionTracker, Context.BIND_AUTO_CREATE);
    }

    /**
     * This Service Connection is needed to bind the tracker service.
     * Even if we do nothing on it.
     */
    private final ServiceConnection mServiceConnectionTracker = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName,
                                       final IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
        }
    };


    private void sendInfoAnalytics(final String pageName) {
        if (pageName == null) return;
        // Casts the Application to MyApplication, so any other Application class throws
        // ClassCastException here.
        FirebaseAnalytics tracker = ((MyApplication) getApplication()).getTracker();
        tracker.setCurrentScreen(this, pageName, null);
    }

    public void sendEventAnalytics(String category, String action, String wording) {
        FirebaseAnalytics tracker = ((MyApplication) getApplication()).getTracker();
        // Example: sendEventAnalytics("quiz", "open", "Lesson 1") logs VIEW_ITEM with ITEM_NAME
        // "Lesson 1", ITEM_CATEGORY "quiz" and ACTION "open".
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, wording);
        params.putString("ITEM_CATEGORY", category);
        params.putString("ACTION", action);
        tracker.logEvent(FirebaseAnalytics.Event.VIEW_ITEM,
                params);
    }

    /**
     * Returning null keeps this screen out of the screen-view reports.
     */
    protected abstract String getPageNameForAnalytics();
}
