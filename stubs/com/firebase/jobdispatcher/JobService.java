// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * Platform JobService whose callbacks take this library's JobParameters. Declare it in the
 * manifest with android:permission="android.permission.BIND_JOB_SERVICE".
 */
public abstract class JobService extends android.app.job.JobService {

    /**
     * Return true while work goes on in the background, then call jobFinished.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Return true to have the job run again later.
     */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.mPlatformParameters, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
