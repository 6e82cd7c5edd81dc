// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
