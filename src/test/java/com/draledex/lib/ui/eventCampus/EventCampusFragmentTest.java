/*
 * Exercises the campus events screen against the stub server. Each test logs a learner in, builds
 * a new MainActivity, opens the Campus child of the Évènements drawer group through
 * openCampusEvents, and reads seats, buttons and labels from rows that row() scrolls into view.
 * Opening the screen leaves a dialog on top, which each test confirms or dismisses before it
 * touches the list. Seats read as taken / total, and participatesElsewhere calls the server
 * directly with another learner's token, so the app sees a change it did not make itself.
 */
package com.draledex.lib.ui.eventCampus;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandedMenuModel;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;
import com.google.gson.JsonParser;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The campus events list, opened from the drawer (Évènements > Campus), for a learner of planning.json. */
@RunWith(RobolectricTestRunner.class)
public class EventCampusFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** Opens Évènements > Campus from the drawer of a new MainActivity and waits for the list. */
    public static RecyclerView openCampusEvents(MainActivity main) {
        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        // The drawer's adapter is filled only after the activity starts, so the walk waits until
        // it has at least one group.
        idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0, 10000);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            // Groups are matched by the getIconName of their ExpandedMenuModel, and children by
            // equality with the string Campus. A change to either text makes the lookup find
            // nothing, and the wait below then times out.
            if (!((ExpandedMenuModel) menu.getGroup(g)).getIconName().equals("Évènements")) continue;
            // Expanding the group first puts the Campus child into the flat list, whose position
            // performItemClick is given.
            drawer.expandGroup(g);
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (!menu.getChild(g, c).equals("Campus")) continue;
                drawer.performItemClick(menu.getChildView(g, c, false, null, drawer),
                        drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
            }
        }
        // The loops do not stop after a match. The wait that follows requires the container to
        // hold an EventCampusFragment, then at least one child row, with a 15000 limit for the
        // rows.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventCampusFragment, 10000);
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() > 0, 15000);
        return list;
    }

    /** The row of the event, scrolled into view. */
    public static View row(RecyclerView list, String title) {
        // A RecyclerView binds only the rows that fit on screen, so this walks adapter positions
        // rather than child views. Each scrollToPosition is followed by idling the main looper, so
        // the holder for that position is bound before findViewHolderForAdapterPosition is asked
        // for it. A row far down is found only after every earlier position has been scrolled to.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.title_event)).getText().toString().equals(title)) {
                return holder.itemView;
            }
        }
        // When no title matches, this throws instead of returning null, so callers can chain
        // findViewById directly.
        throw new AssertionError("no row " + title);
    }

    private static String seats(RecyclerView list, String title) {
        // Each call finds the row again, so the text comes from whichever view holds the event
        // after any rebinding.
        return ((TextView) row(list, title).findViewById(R.id.tv_seats)).getText().toString();
    }

    private static MainActivity main() {
        // Built without an intent. Calling it again reopens the whole screen from scratch.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void participateAfterConfirmingAndNotParticipateReachTheServer() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        MainActivity main = main();
        RecyclerView list = openCampusEvents(main);
        Dialog information = ShadowDialog.getLatestDialog();
        // Here the opening dialog is accepted with its confirm button, while the other tests
        // dismiss it.
        information.findViewById(R.id.confirm).performClick();

        // The workshop starts with 1 of its 20 seats taken, and the afterwork's participate button
        // must already be disabled.
        assertEquals("1 / 20", seats(list, "Atelier CV et lettre de motivation"));
        assertFalse(row(list, "Afterwork des alternants").findViewById(R.id.bt_participate).isEnabled());
        // declining an event never joined frees no seat
        row(list, "Atelier CV et lettre de motivation").findViewById(R.id.bt_not_participate).performClick();
        // The test waits for the button to become disabled before reading the count, so the check
        // cannot run before the row has updated.
        idleUntil(() -> !row(list, "Atelier CV et lettre de motivation").findViewById(R.id.bt_not_participate).isEnabled(), 10000);
        assertEquals("1 / 20", seats(list, "Atelier CV et lettre de motivation"));
        // Participating opens a confirmation dialog whose confirm button must be enabled once its
        // checkbox is ticked. Confirming then raises the count by one, from 1 / 20 to 2 / 20.
        row(list, "Atelier CV et lettre de motivation").findViewById(R.id.bt_participate).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Button ok = confirm.findViewById(R.id.confirm);
        ((CheckBox) confirm.findViewById(R.id.check_confirm)).setChecked(true);
        assertTrue(ok.isEnabled());
        ok.performClick();
        idleUntil(() -> seats(list, "Atelier CV et lettre de motivation").equals("2 / 20"), 10000);

        // Here not-participating must lower the visit's count to 0 / 15, unlike the workshop
        // earlier, whose count did not move.
        row(list, "Visite des locaux").findViewById(R.id.bt_not_participate).performClick();
        idleUntil(() -> seats(list, "Visite des locaux").equals("0 / 15"), 10000);

        // A second MainActivity reopens the list from scratch, so the counts and button states
        // must come back from the server rather than from the first screen's rows. Participate is
        // now disabled for the joined workshop, and not-participate for the visit that was left.
        RecyclerView again = openCampusEvents(main());
        assertEquals("2 / 20", seats(again, "Atelier CV et lettre de motivation"));
        assertFalse(row(again, "Atelier CV et lettre de motivation").findViewById(R.id.bt_participate).isEnabled());
        assertEquals("0 / 15", seats(again, "Visite des locaux"));
        assertFalse(row(again, "Visite des locaux").findViewById(R.id.bt_not_participate).isEnabled());
    }

    @Test
    public void pastTabListsTheEndedEventsClosed() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        MainActivity main = main();
        RecyclerView list = openCampusEvents(main);
        ShadowDialog.getLatestDialog().dismiss();

        // With btn_filter_futur the list shows past events, and the planning data leaves exactly
        // one of them. Its row must show the ended label and hide its buttons with INVISIBLE,
        // which keeps their space in the layout.
        main.findViewById(R.id.btn_filter_futur).performClick();
        // The list is looked up by id on every poll rather than held, so the check reads whatever
        // RecyclerView the filter leaves in place.
        idleUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() == 1, 10000);
        View past = ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Conférence : réussir son alternance", ((TextView) past.findViewById(R.id.title_event)).getText().toString());
        assertEquals("Événement terminé", ((TextView) past.findViewById(R.id.tv_subscription)).getText().toString());
        assertEquals(View.INVISIBLE, past.findViewById(R.id.container_participate_btns).getVisibility());
    }

    @Test
    public void seatsTurnOrangeFromEightyPercentRedWhenFullAndSubscriptionClosesTheDayBefore() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        MainActivity main = main();
        RecyclerView list = openCampusEvents(main);
        ShadowDialog.getLatestDialog().dismiss();

        View full = row(list, "Afterwork des alternants");
        // The full afterwork shows its seats in red. The revision night's 8 / 10 is exactly 80
        // percent, the lower bound for orange in the test's name, and with its subscription closed
        // its buttons are hidden.
        assertEquals(ContextCompat.getColor(main, R.color.red), ((TextView) full.findViewById(R.id.tv_seats)).getCurrentTextColor());
        View tomorrow = row(list, "Nuit des révisions");
        assertEquals("8 / 10", ((TextView) tomorrow.findViewById(R.id.tv_seats)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.progress_orange), ((TextView) tomorrow.findViewById(R.id.tv_seats)).getCurrentTextColor());
        assertEquals("Inscriptions closes", ((TextView) tomorrow.findViewById(R.id.tv_subscription)).getText().toString());
        assertEquals(View.INVISIBLE, tomorrow.findViewById(R.id.container_participate_btns).getVisibility());
    }

    /** Another learner takes a seat on their own device. */
    private static void participatesElsewhere(String mail, String password, int eventId) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String prefix = c.getString(R.string.PREFIX_LMS_URL);
        // The reply to sendPostRequest, sent with the mail and password as JSON to the login path
        // under PREFIX_LMS_URL, is parsed for its token field.
        String login = new HttpRequestManager().sendPostRequest(c, prefix + c.getString(R.string.LMS_LOGIN), "",
                "{\"email\":\"" + mail + "\",\"password\":\"" + password + "\"}");
        HttpURLConnection participate = (HttpURLConnection) new URL(prefix + String.format(c.getString(R.string.LMS_POST_CAMPUS_PARTICIPATE), eventId)).openConnection();
        // The token goes in as a Bearer header on the participate path formatted with the event
        // id. getResponseCode is the call that sends the request, and the server must answer 200.
        participate.setRequestProperty("Authorization", "Bearer " + JsonParser.parseString(login).getAsJsonObject().get("token").getAsString());
        assertEquals(200, participate.getResponseCode());
    }

    @Test
    public void theLastSeatTakenMeanwhileClosesTheSubscriptionAndFillsTheRow() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        MainActivity main = main();
        RecyclerView list = openCampusEvents(main);
        ShadowDialog.getLatestDialog().dismiss();
        // The workshop starts at 1 / 2. Another learner then takes the last seat on the server for
        // event 8007, the id this test pairs with that workshop, so the list still shows a free
        // seat when participate is tapped.
        assertEquals("1 / 2", seats(list, "Atelier prise de parole"));

        participatesElsewhere("hugo.bernard@ecole.test", "Hugo2024!", 8007);
        row(list, "Atelier prise de parole").findViewById(R.id.bt_participate).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.check_confirm)).setChecked(true);
        confirm.findViewById(R.id.confirm).performClick();
        // The refusal arrives as an AlertDialog, so the wait is for one to become the latest
        // dialog. Its message and the refreshed 2 / 2 count are then checked.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        assertEquals("Les inscriptions à cet événement sont closes.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("2 / 2", seats(list, "Atelier prise de parole"));
    }
}
