/*
 * Robolectric tests for the live event detail screen against the stub server. open logs the same
 * learner in, binds services, builds the activity from an intent with the event id (plus an answer
 * extra in the notification case), and waits for the progress bar to disappear. Whether an answer
 * was stored is checked by opening a second detail and seeing which participation button is drawn
 * in white. Lives that are on now or have ended show a join button or a replay link instead of the
 * participation actions.
 */
package com.draledex.lib.ui.planning;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.ui.live.LiveActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A live's detail, opened with the extras the lives list and the notifications pass. */
@RunWith(RobolectricTestRunner.class)
public class PlanningEventDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * Logging in inside open gives every detail, including the second one used to read state back
     * from the server, the same session.
     */
    private static PlanningEventDetailActivity open(Intent intent) throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        PlanningEventDetailActivity detail = Robolectric.buildActivity(PlanningEventDetailActivity.class, intent).setup().get();
        idleUntil(() -> detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 10000);
        return detail;
    }

    private static Intent live(int eventId) {
        return new Intent().putExtra("planning_event_id", eventId);
    }

    /**
     * A participation button counts as chosen only when its text color is exactly Color.WHITE; any
     * other color counts as not chosen.
     */
    private static boolean chosen(PlanningEventDetailActivity detail, int button) {
        return ((Button) detail.findViewById(button)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void participationChosenOnTheDetailReachesTheServer() throws Exception {
        PlanningEventDetailActivity detail = open(live(7001));
        assertEquals("Live CEJM : la création de valeur", ((TextView) detail.findViewById(R.id.tv_event_title)).getText().toString());
        assertEquals("Organisé par Claire Moreau", ((TextView) detail.findViewById(R.id.tv_event_owner)).getText().toString());

        // The maybe button turns white only after the server accepts the answer, so the test polls
        // for up to ten seconds.
        detail.findViewById(R.id.bt_perhaps_participate).performClick();
        idleUntil(() -> chosen(detail, R.id.bt_perhaps_participate), 10000);

        // A new detail reads the answer back from the server: maybe is chosen and participate is
        // not.
        PlanningEventDetailActivity again = open(live(7001));
        assertEquals(true, chosen(again, R.id.bt_perhaps_participate));
        assertEquals(false, chosen(again, R.id.bt_participate));
    }

    @Test
    public void theNotificationsAnswerIsPostedOnOpening() throws Exception {
        // The extra carries the answer given in a notification, which the detail posts as it
        // opens.
        open(live(7002).putExtra("will_participate_event_value", "will_participate_event"));
        // the answer is posted alongside the detail's request: leave it the time to land
        long posted = System.currentTimeMillis() + 1500;
        // No view shows when that posting completes, so the test keeps the looper running for 1.5
        // seconds of wall-clock time before reading the answer back.
        idleUntil(() -> System.currentTimeMillis() > posted, 5000);
        PlanningEventDetailActivity again = open(live(7002));
        assertEquals(true, chosen(again, R.id.bt_participate));
    }

    @Test
    public void aLiveOnNowIsJoinedInTheLiveScreen() throws Exception {
        PlanningEventDetailActivity detail = open(live(7101));
        // Event 7101 is on now, so the join button becomes visible and the participation actions
        // are GONE.
        idleUntil(() -> detail.findViewById(R.id.btn_join_live).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_event_actions).getVisibility());

        detail.findViewById(R.id.btn_join_live).performClick();
        // The live screen is started through the application, possibly after asynchronous work, so
        // the application's started activities are polled rather than read once.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Intent join = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), join.getComponent().getClassName());
        // The URL is the LMS prefix, then meeting/ with the event id, then the userId query, e.g.
        // meeting/7101?userId=9101 for this learner.
        assertEquals(detail.getString(R.string.PREFIX_LMS_URL) + "meeting/7101?userId=9101", join.getStringExtra("url_to_load"));
    }

    @Test
    public void anEndedLiveOffersItsReplay() throws Exception {
        PlanningEventDetailActivity detail = open(live(7004));
        // An ended live hides its actions as INVISIBLE rather than GONE, and its URL button opens
        // the replay at the LMS prefix plus replay/7004.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.ll_event_actions).getVisibility());
        detail.findViewById(R.id.bt_event_url).performClick();
        Intent replay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(detail.getString(R.string.PREFIX_LMS_URL) + "replay/7004", replay.getStringExtra("url_to_load"));
    }

    @Test
    public void anUnknownLiveSaysItCannotBeLoaded() throws Exception {
        PlanningEventDetailActivity detail = open(live(7999));
        // An unknown id puts the failure text in the loading label, and an alert dialog then
        // appears as well.
        assertEquals("Impossible de charger l'événement.", ((TextView) detail.findViewById(R.id.tv_currently_loading)).getText().toString());
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
    }
}
