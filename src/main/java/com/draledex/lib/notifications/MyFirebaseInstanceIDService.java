/*
 * Firebase messaging service that, on each new token, posts a Runnable to the main thread; the
 * Runnable starts a GetGcmTokenTask, which saves the token and syncs it.
 */
package com.draledex.lib.notifications;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * FirebaseInstance service.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {


    private Handler mainHandler;

    /**
     * The same Runnable is reused for every token, and each run starts a new task, since an
     * AsyncTask can execute only once.
     */
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            GetGcmTokenTask getGcmTokenTask = new GetGcmTokenTask(getApplicationContext());
            getGcmTokenTask.execute();
        }
    };



    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so onNewToken relies on onCreate having run first.
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onNewToken(String s) {
        // The token task must be started from the main thread
        mainHandler.post(myRunnable);
    }
}
