/*
 * Robolectric tests for the campus event detail screen, run against a stub server that starts once
 * per class. Each test logs a user in and binds the app's services. It then builds the detail
 * activity either from the intent the campus list row starts or from a hand-made intent holding
 * the event id and list position. The helper detail waits until the loading views settle,
 * participants opens the attendance panel and waits for its rows, and participant finds one row by
 * its displayed name. Server answers arrive asynchronously, so tests poll with idleUntil instead
 * of asserting at once.
 */
package com.draledex.lib.ui.planning;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A campus event's detail: participation from the list's row, attendance set by the event's host. */
@RunWith(RobolectricTestRunner.class)
public class PlanningEventCampusDetailActivityTest {

    /**
     * The stub server is started before any test, so every activity built in this class talks to
     * it rather than to a real backend.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * setup runs create, start and resume, then the helper polls for up to ten seconds until
     * either the message container or the progress bar is gone, which ends the wait both for a
     * loaded event and for an error screen; asserting earlier would read views that are still
     * being filled.
     */
    private static PlanningEventCampusDetailActivity detail(Intent intent) {
        PlanningEventCampusDetailActivity detail = Robolectric.buildActivity(PlanningEventCampusDetailActivity.class, intent).setup().get();
        idleUntil(() -> detail.findViewById(R.id.container_message_list).getVisibility() == View.GONE
                || detail.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 10000);
        return detail;
    }

    /**
     * Only the event id selects what the server returns; the position extra is always 0 here, the
     * index of a single list row.
     */
    private static Intent detailOf(int eventId) {
        return new Intent()
                .putExtra("planning_event_campus_id", eventId).putExtra("planning_event_campus_pos", 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void participationFromTheDetailReachesTheServerAndTheListRow() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        // The detail is reached the way the app reaches it, from the campus events list, and its
        // intent is taken as started for result so that the detail's result can later be handed
        // back to main.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = com.draledex.lib.ui.eventCampus.EventCampusFragmentTest.openCampusEvents(main);
        // The dialog shown on opening the campus events list is dismissed before the row is used.
        ShadowDialog.getLatestDialog().dismiss();
        View row = com.draledex.lib.ui.eventCampus.EventCampusFragmentTest.row(list, "Forum des entreprises");
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        PlanningEventCampusDetailActivity detail = detail(open);
        assertEquals("Forum des entreprises", text(detail, R.id.title_event));
        assertEquals("Campus Paris\n12 rue de Londres\nBâtiment B\n75009 Paris", text(detail, R.id.text_address));
        // Seats read as taken over total, so before participating the event shows 1 taken out of
        // 50.
        assertEquals("1 / 50", text(detail, R.id.tv_seats));

        // Participating goes through a confirmation dialog whose checkbox must be ticked before
        // its confirm button is clicked.
        detail.findViewById(R.id.bt_participate).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.check_confirm)).setChecked(true);
        confirm.findViewById(R.id.confirm).performClick();
        // The seat count moves from 1 / 50 to 2 / 50 only once the server answers, so it is
        // polled; the participants label is checked after that, when it must already read 2.
        idleUntil(() -> text(detail, R.id.tv_seats).equals("2 / 50"), 10000);
        assertEquals("2 participants", text(detail, R.id.nb_participants));

        // Robolectric does not pass results between separately built activities, so the
        // back-pressed detail's result code and intent are fed to main by hand; this is what
        // updates the list row.
        detail.onBackPressed();
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("2 / 50", ((TextView) com.draledex.lib.ui.eventCampus.EventCampusFragmentTest.row(list, "Forum des entreprises")
                .findViewById(R.id.tv_seats)).getText().toString());
        // A fresh detail built from the same intent must also read 2 / 50 from the server, so the
        // participation was stored and not only displayed.
        assertEquals("2 / 50", text(detail(open), R.id.tv_seats));
    }

    @Test
    public void theHostSetsTheAttendanceOfAParticipantOfAnEndedEvent() throws Exception {
        TestSupport.logIn("julien.faure@ecole.test", "Julien2024!", false);
        TestSupport.bindAppServices();
        // Event 8003 has ended, as its subscription label shows, and the user logged in for this
        // test is its host.
        PlanningEventCampusDetailActivity detail = detail(detailOf(8003));
        assertEquals("Événement terminé", text(detail, R.id.tv_subscription));

        RecyclerView participants = participants(detail);
        View hugo = participant(participants, "Hugo B.");
        assertEquals("N/R", ((TextView) hugo.findViewById(R.id.tv_attendance)).getText().toString());
        hugo.findViewById(R.id.tv_attendance).performClick();
        // Item 1 of the attendance choice list marks the participant present; the label changes at
        // once, before any server answer.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        assertEquals("Présent", ((TextView) hugo.findViewById(R.id.tv_attendance)).getText().toString());
        // Running the main looper for two seconds lets the attendance request go out before a
        // second detail reads it back.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        // A second detail of the same event must show the stored attendance once its participants
        // have loaded.
        RecyclerView again = participants(detail(detailOf(8003)));
        idleUntil(() -> ((TextView) participant(again, "Hugo B.").findViewById(R.id.tv_attendance)).getText().toString().equals("Présent"), 5000);
    }

    @Test
    public void aLearnerSeesNoAttendanceOfAnEndedEvent() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        // The learner gets the same participant rows as the host, but with the attendance label
        // GONE.
        RecyclerView participants = participants(detail(detailOf(8003)));
        assertEquals(View.GONE, participant(participants, "Hugo B.").findViewById(R.id.tv_attendance).getVisibility());
    }

    @Test
    public void anUnknownEventShowsTheErrorOverTheScreen() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        // This test waits for an alert dialog rather than for the loading views; the unknown id
        // 8999 then leaves the message container visible with its error text.
        PlanningEventCampusDetailActivity detail = Robolectric.buildActivity(PlanningEventCampusDetailActivity.class, detailOf(8999)).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        assertEquals("Aucun événement campus", text(detail, R.id.tv_message_list));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_message_list).getVisibility());
    }

    /**
     * Clicking the attendance container reveals the participants list; the wait ends only when the
     * view exists and holds exactly two rows, so the helper suits events that show two
     * participants.
     */
    private static RecyclerView participants(PlanningEventCampusDetailActivity detail) {
        detail.findViewById(R.id.container_attendance).performClick();
        idleUntil(() -> detail.findViewById(R.id.recycler_participants) != null
                && ((RecyclerView) detail.findViewById(R.id.recycler_participants)).getChildCount() == 2, 10000);
        return detail.findViewById(R.id.recycler_participants);
    }

    /**
     * Only rows the RecyclerView has laid out are scanned, by exact name text; a missing row fails
     * the test with an AssertionError naming the participant.
     */
    private static View participant(RecyclerView list, String pseudo) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText().toString().equals(pseudo)) return list.getChildAt(i);
        }
        throw new AssertionError("no participant " + pseudo);
    }
}
