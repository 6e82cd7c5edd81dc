/*
 * An IntentService whose worker thread, named "CleanUpIntent", receives each queued intent and
 * takes no action on it.
 */
package com.draledex.lib.utils;

import android.app.IntentService;
import android.content.Intent;

public class CleanNotifications extends IntentService {

    public CleanNotifications() {
        super("CleanUpIntent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
