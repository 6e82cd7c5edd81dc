// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

/**
 * How a job asking to be retried is delayed: a back-off policy and its initial delay.
 */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(JobInfo.BACKOFF_POLICY_LINEAR, 30);

    final int mPolicy;
    final int mInitialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        mPolicy = policy;
        mInitialBackoffSeconds = initialBackoffSeconds;
    }
}
