// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), a client of Google's servers that can't be reached here: events and screens go to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    public static final class Event {
        public static final String VIEW_ITEM = "view_item";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";

        private Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Only writes the name and bundle to the info log under the tag FirebaseAnalytics, where the
     * library records the event and uploads it.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen " + screenName + " (" + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()) + ")");
    }
}
