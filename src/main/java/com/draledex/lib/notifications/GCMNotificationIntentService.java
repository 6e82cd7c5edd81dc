/*
 * IntentService whose onHandleIntent is empty, so each intent it receives is dropped.
 */
package com.draledex.lib.notifications;

import android.app.IntentService;
import android.content.Intent;

public class GCMNotificationIntentService extends IntentService {


    public GCMNotificationIntentService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets Android create the service and gives its worker thread a
     * fixed name.
     */
    public GCMNotificationIntentService() {
        super("GCMNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
