// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * The running job, as JobService sees it: wraps the platform's parameters.
 */
public class JobParameters {

    final android.app.job.JobParameters mPlatformParameters;
    private final String mTag;

    JobParameters(android.app.job.JobParameters platformParameters) {
        mPlatformParameters = platformParameters;
        mTag = platformParameters.getExtras().getString(FirebaseJobDispatcher.EXTRA_TAG);
    }

    public String getTag() {
        return mTag;
    }
}
