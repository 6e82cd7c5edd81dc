/*
 * Makes progress POSTs fail by replacing the session token, checks the refused request is saved as
 * JSON under key_task_failed in the default preferences, then replays the saved list with
 * TaskFailedExecutor. With the token restored, a replay leaves the saved list as "[]" and a course
 * sync reads progress 100 for the resource. With the token still rejected, each replay raises the
 * entry's mFailCounter; an entry at 4 stays saved but is no longer replayed, while a newer failure
 * still is.
 */
package com.draledex.lib.comm.ObservableTask;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Resource;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** A request the server refused: saved, then replayed when the app comes back (MainActivity.onResume). */
@RunWith(RobolectricTestRunner.class)
public class TaskFailedExecutorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Any observer notification counts as completion; the wait fails after 20000 ms.
     */
    private void await(AbstractObservableTask task) {
        AtomicBoolean done = new AtomicBoolean();
        task.addObserver((o, arg) -> done.set(true));
        idleUntil(done::get, 20000);
    }

    /**
     * Raw saved JSON, or "" when nothing was ever saved.
     */
    private String saved() {
        return preferences.getString("key_task_failed", "");
    }

    @Test
    public void aRefusedProgressIsSentAgainOnReplay() throws Exception {
        UserLMS user = TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        // The real token is kept so it can be put back before the replay.
        String token = user.mToken;
        user.mToken = "expired";
        await(new ObservableTask(context, ObservableTask.POST_RESSOURCE_PROGESS_DONE, "[5005]", ""));
        assertTrue(saved(), saved().contains("[5005]"));

        user.mToken = token;
        TaskFailedExecutor.getInstance().executeTask(context);
        // A successful replay rewrites the saved list as an empty array rather than removing the
        // key.
        idleUntil(() -> saved().equals("[]"), 20000);
        // The course sync reads the progress back from the server, proving the replayed POST
        // reached it.
        await(new ObservableTask(context, ObservableTask.GET_COURSES, null, null));
        assertEquals(100, Resource.getResourceWithId(context.getContentResolver(), "5005", false).mProgress);
    }

    @Test
    public void aReplayRefusedAgainStaysSavedBesideAnExhaustedOne() throws Exception {
        UserLMS user = TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        user.mToken = "expired";
        await(new ObservableTask(context, ObservableTask.POST_RESSOURCE_PROGESS_DOING, "[5006]", ""));
        // The first failure is saved before the loop; each replay is refused again, so the counter
        // is expected at 2, then 3, then 4, and each wait matches the data and counter together.
        for (int failures = 2; failures <= 4; failures++) {
            String expected = "\"mDataTopost\":\"[5006]\",\"mFailCounter\":" + failures;
            TaskFailedExecutor.getInstance().executeTask(context);
            idleUntil(() -> saved().contains(expected), 20000);
        }
        // [5006] has failed four times and is no longer replayed; a new failure still is.
        await(new ObservableTask(context, ObservableTask.POST_RESSOURCE_PROGESS_TODO, "[5007]", ""));
        // After this replay the new entry must reach 2 while the older one still reads 4, so only
        // the entry below the limit was sent again.
        TaskFailedExecutor.getInstance().executeTask(context);
        idleUntil(() -> saved().contains("\"mDataTopost\":\"[5007]\",\"mFailCounter\":2"), 20000);
        assertTrue(saved(), saved().contains("\"mDataTopost\":\"[5006]\",\"mFailCounter\":4"));
    }
}
