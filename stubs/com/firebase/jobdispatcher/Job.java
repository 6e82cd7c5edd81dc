// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * A job description, built by FirebaseJobDispatcher.newJobBuilder().
 */
public final class Job {

    final Class<? extends JobService> mService;
    final String mTag;
    final boolean mRecurring;
    final int mLifetime;
    final JobTrigger mTrigger;
    final boolean mReplaceCurrent;
    final RetryStrategy mRetryStrategy;
    final int mConstraints;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mRecurring = builder.mRecurring;
        mLifetime = builder.mLifetime;
        mTrigger = builder.mTrigger;
        mReplaceCurrent = builder.mReplaceCurrent;
        mRetryStrategy = builder.mRetryStrategy;
        mConstraints = builder.mConstraints;
    }

    public String getTag() {
        return mTag;
    }

    public static final class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private boolean mRecurring;
        private int mLifetime = Lifetime.UNTIL_NEXT_BOOT;
        private JobTrigger mTrigger = Trigger.NOW;
        private boolean mReplaceCurrent;
        private RetryStrategy mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int mConstraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            mLifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mConstraints = 0;
            for (int constraint : constraints) {
                mConstraints |= constraint;
            }
            return this;
        }

        public Job build() {
            // Only a missing service or an empty tag is rejected here, with IllegalStateException;
            // the library's builder passes the job to its validator, which throws
            // ValidationException instead.
            if (mService == null || mTag == null || mTag.isEmpty()) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
