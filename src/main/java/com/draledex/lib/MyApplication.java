package com.draledex.lib;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import io.paperdb.Paper;

/**
 * Sets up, once per process, what the code uses from everywhere: the application context for
 * classes that have none, Firebase, the Paper store behind the caches and the icon font.
 */
public class MyApplication extends Application {

    public static Context appContext;

    private FirebaseAnalytics mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
        Paper.init(this);
        // The "{fa-...}" icons of the IconTextViews.
        Iconify.with(new FontAwesomeModule());
    }

    /**
     * The analytics instance every screen and request reports to.
     */
    public synchronized FirebaseAnalytics getTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
        return mTracker;
    }
}
