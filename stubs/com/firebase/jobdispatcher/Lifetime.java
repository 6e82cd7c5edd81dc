// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

public final class Lifetime {
    /** The job is dropped when the device reboots. */
    public static final int UNTIL_NEXT_BOOT = 1;
    /** The job survives reboots (needs RECEIVE_BOOT_COMPLETED). */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
