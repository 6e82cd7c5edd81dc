// Stand-in for Firebase Messaging (com.google.firebase:firebase-messaging), a client of Google's servers that can't be reached here: a service that hands each delivered message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A message arrives as an Intent with action com.google.firebase.MESSAGING_EVENT whose string
 * extras are the data pairs (e.g. sent with startService by a test or a local relay). It is
 * handled on a background thread, one at a time; the service stops when idle.
 */
public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private final Object mLock = new Object();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(() -> {
            synchronized (mLock) {
                if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                } else if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                }
                stopSelf(startId);
            }
        }, "FirebaseMessaging").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
