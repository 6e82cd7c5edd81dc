/*
 * Base for forum screens with the same resume and pause cycle as the course base. Each resume
 * reports the session to ReportConnection, records the screen name with Firebase Analytics and,
 * for a connected user, starts and binds TrackerService; each pause ends the session and unbinds.
 * Unlike the course base, it does not call UserLMS.init, does not refresh the options menu and has
 * no custom event method. Subclasses give only the page name, and the ServiceConnection field ties
 * binding and unbinding together.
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

public abstract class MyAbstractForumActivity extends AppCompatActivity {
    private static final String TAG = "MyAbstractForumActivity";
    protected UserLMS mUserLMS;
    public boolean mIsWarnedAboutConnectivityDialog = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched with the application context; onResume reads it, so it must be set here before
        // the first resume.
        mUserLMS = UserLMS.getInstance(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportConnection.getInstance().onResumeAppSession(this);
        sendInfoAnalytics(getPageNameForAnalytics());
        // Without a connected user nothing is bound, and the unbind in onPause then fails quietly
        // inside its catch.
        if (mUserLMS.isConnected()) {
            // From API 26 a background startService throws IllegalStateException, so newer systems
            // go through the foreground check first.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                manageServices();
            } else {
                manageServicesOnLatestAndroidOS();
            }
        }
    }

    @Override
    protected void onPause() {
        // The session is paused before the unbind and before super.onPause, the reverse of the
        // order in onResume.
        ReportConnection.getInstance().onPauseAppSession();
        try {
            // An IllegalArgumentException from unbinding without a matching bind is swallowed
            // here.
            this.unbindService(mServiceConnectionTracker);
        } catch (Exception e) {
            // Unregistered
        }
        super.onPause();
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
        // Index 0 of this list is treated as the app's main process.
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
        // IMPORTANCE_FOREGROUND is 100 and lower values rank higher, so 100 passes, while 200
        // (visible) or more only logs a failure.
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
        // startService keeps the service alive past the unbind in onPause; bindService with
        // BIND_AUTO_CREATE also creates it if it is not running.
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
        // Requires the Application to be MyApplication; any other class throws ClassCastException.
        FirebaseAnalytics tracker = ((MyApplication) getApplication()).getTracker();
        tracker.setCurrentScreen(this, pageName, null);
    }

    /**
     * A null return skips the screen report in sendInfoAnalytics.
     */
    protected abstract String getPageNameForAnalytics();
}
