/*
 * Checks that usage time measured by the ReportConnection singleton while a session is resumed
 * reaches the server's statistics after a sync. It also checks that time a refused sync could not
 * report is sent at the next sync, and that time spent in a course marks that course as opened.
 * The statistics are read straight from the server before and after, so the checks are on
 * differences and tolerate time recorded by earlier tests. sync waits until the observer has been
 * called as many times as syncReportConnection says it started tasks.
 */
package com.draledex.lib.utils.reportConnection;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Resource;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** The usage time: timed while the app is shown, then reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportConnectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Mobile seconds of all days, as the server's statistics give them. */
    private long mobileSeconds() {
        // Sums mobileInSeconds over every day the statistics endpoint returns.
        String stats = new HttpRequestManager().sendGetRequest(context, context.getString(R.string.PREFIX_LMS_URL) + context.getString(R.string.GET_STATS), "");
        long total = 0;
        for (JsonElement day : JsonParser.parseString(stats).getAsJsonArray()) {
            total += day.getAsJsonObject().get("mobileInSeconds").getAsLong();
        }
        return total;
    }

    /** The timers read the wall clock. */
    private void useTheAppFor(long seconds) throws InterruptedException {
        ReportConnection.getInstance().onResumeAppSession(null);
        // A real sleep, since the timers read the wall clock; the extra 100 ms makes sure the full
        // number of seconds has passed.
        Thread.sleep(seconds * 1000 + 100);
        ReportConnection.getInstance().onPauseAppSession();
    }

    private void sync() {
        AtomicInteger answers = new AtomicInteger();
        // The returned count is the number of tasks whose answers the observer receives; with 0
        // tasks the wait ends at once.
        int tasks = ReportConnection.getInstance().syncReportConnection((o, arg) -> answers.incrementAndGet());
        idleUntil(() -> answers.get() == tasks, 20000);
    }

    @Test
    public void theTimeTheAppWasUsedIsReported() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        long before = mobileSeconds();
        useTheAppFor(2);
        sync();
        assertTrue(mobileSeconds() - before >= 2);
    }

    @Test
    public void timeTheServerRefusedIsReportedAtTheNextSync() throws Exception {
        UserLMS user = TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        String token = user.mToken;
        long before = mobileSeconds();
        useTheAppFor(2);
        // The server refuses the report under this token; the real token is restored before the
        // server is read again.
        user.mToken = "expired";
        sync();
        user.mToken = token;
        // Less than 2 seconds shows the refused time was not counted; the following sync with a
        // valid token must then add it.
        assertTrue(mobileSeconds() - before < 2);
        sync();
        assertTrue(mobileSeconds() - before >= 2);
    }

    @Test
    public void theTimeSpentOnACourseMarksItOpened() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        // A course session is opened with ids the server knows and closed after a short time.
        ReportConnection.getInstance().onResumeCourseSession(null, "5005", "9005", "1");
        Thread.sleep(200);
        ReportConnection.getInstance().onPauseCourseSession();
        sync();
        AtomicInteger done = new AtomicInteger();
        // Fetching the courses refreshes the stored resources, and the course's last-open date
        // must then be set.
        new ObservableTask(context, ObservableTask.GET_COURSES, null, null).addObserver((o, arg) -> done.incrementAndGet());
        idleUntil(() -> done.get() == 1, 20000);
        assertTrue(Resource.getResourceWithId(context.getContentResolver(), "5005", false).mLastOpenDate > 0);
    }
}
