// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

/**
 * Schedules jobs with the platform JobScheduler. A job's id there is derived from its tag, so one
 * tag means one job. A recurring job runs once per period of windowEnd seconds, within the last
 * (windowEnd - windowStart) seconds of it; a one-off job runs between windowStart and windowEnd.
 */
public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;
    static final String EXTRA_TAG = "firebase_jobdispatcher_tag";

    private final Context mContext;

    public FirebaseJobDispatcher(Driver driver) {
        mContext = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = job.mTag.hashCode();
        if (!job.mReplaceCurrent) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == jobId) {
                    return SCHEDULE_RESULT_SUCCESS;
                }
            }
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.mTag);
        JobInfo.Builder info = new JobInfo.Builder(jobId, new ComponentName(mContext, job.mService))
                .setExtras(extras)
                .setPersisted(job.mLifetime == Lifetime.FOREVER)
                .setBackoffCriteria(job.mRetryStrategy.mInitialBackoffSeconds * 1000L, job.mRetryStrategy.mPolicy);
        if (job.mRecurring) {
            long period = job.mTrigger.mWindowEnd * 1000L;
            long flex = (job.mTrigger.mWindowEnd - job.mTrigger.mWindowStart) * 1000L;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                info.setPeriodic(Math.max(period, JobInfo.getMinPeriodMillis()), Math.max(flex, JobInfo.getMinFlexMillis()));
            } else {
                info.setPeriodic(period);
            }
        } else {
            info.setMinimumLatency(job.mTrigger.mWindowStart * 1000L)
                    .setOverrideDeadline(job.mTrigger.mWindowEnd * 1000L);
        }
        if ((job.mConstraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else if ((job.mConstraints & Constraint.ON_ANY_NETWORK) != 0) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        if ((job.mConstraints & Constraint.DEVICE_CHARGING) != 0) {
            info.setRequiresCharging(true);
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS
                ? SCHEDULE_RESULT_SUCCESS : SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    /**
     * Like schedule, but throws when the job could not be scheduled.
     */
    public void mustSchedule(Job job) {
        if (schedule(job) != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException("Could not schedule job " + job.mTag);
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
