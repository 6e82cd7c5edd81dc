// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry serves: hands the jobs on to Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * What runs the jobs; here always the platform JobScheduler.
 */
public interface Driver {
    Context getContext();
}
