// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

/**
 * When a job may run: between windowStart and windowEnd seconds after it is scheduled (or after
 * its last run, for a recurring job).
 */
public class JobTrigger {

    final int mWindowStart;
    final int mWindowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        mWindowStart = windowStart;
        mWindowEnd = windowEnd;
    }
}
