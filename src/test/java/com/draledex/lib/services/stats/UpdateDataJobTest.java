/*
 * Runs the periodic sync job by calling onStartJob with hand-built JobParameters, then waits for
 * the job to report that it has finished. The stored token is first replaced with a stale value,
 * so the job has to log in again before it can fetch. The test then checks for a new token, a
 * profile request that succeeds with it and a non-empty course list.
 */
package com.draledex.lib.services.stats;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.PersistableBundle;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Parcours;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The periodic sync job, run the way JobScheduler runs it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDataJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theJobLogsInAgainAndRefreshesTheCourses() throws Exception {
        UserLMS user = TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        user.setNewToken(context, "expired");
        UpdateDataJob job = Robolectric.buildService(UpdateDataJob.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("firebase_jobdispatcher_tag", "my-unique-tag");
        // Job id 1 with the tag extras, and every other field left null, zero or false.
        JobParameters parameters = new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);

        // Returning true means the job's work goes on after onStartJob returns, so it is awaited
        // below.
        assertTrue(job.onStartJob(parameters));
        idleUntil(() -> shadowOf(job).getIsJobFinished(), 30000);
        // The job must have replaced the stale token with a fresh one from its new login.
        assertNotEquals("expired", user.mToken);
        String profile = new HttpRequestManager().sendGetRequest(context, context.getString(R.string.PREFIX_LMS_URL) + context.getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO), "");
        assertTrue(profile, profile.contains("hugo.bernard@ecole.test"));
        assertFalse(Parcours.ParcoursM.getAllParcours(context).isEmpty());
        // The job must have finished without asking to be rescheduled.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }
}
