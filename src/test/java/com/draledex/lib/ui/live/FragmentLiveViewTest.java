/*
 * Robolectric tests of the lives screen, run after Readers.logIn against the stub server's data.
 * The @Before step reaches the screen through the drawer's events group and its first child, and
 * keeps the fragment's root view in lives. card() lays out the RecyclerView and waits for a row by
 * its title. detail() reads the server's copy of a live, so a test can check what a tap stored.
 * One test changes the default time zone, and the @After step restores it.
 */
package com.draledex.lib.ui.live;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.live.Live;
import com.draledex.lib.ui.courseopener.Readers;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Nina's lives (stubs/stubserver/readers.json), from the main menu: today's, the coming ones and the replays. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLiveViewTest {

    /**
     * Read when the instance is built, before any test changes the default; JUnit builds a new
     * instance for each test, so each test restores its own starting zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity main;
    private View lives;

    /** Main menu, "Évènements", then "Lives". */
    @Before
    public void openTheLives() throws Exception {
        Readers.logIn();
        TestSupport.bindAppServices();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = main.findViewById(R.id.navigationmenu);
        // The drawer's adapter is set and filled after setup, so this waits until it exists and
        // has at least one group; reading earlier could find a null adapter.
        idleUntil(() -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() > 0, 10000);
        ExpandableListAdapter entries = menu.getExpandableListAdapter();
        // Index of the group whose submenu label equals MENU_NAME_EVENT, scanned from group 0
        // upward.
        int events = 0;
        while (!MainActivity.MENU_NAME_EVENT.equals(((TextView) entries.getGroupView(events, false, null, menu).findViewById(R.id.submenu)).getText().toString())) {
            events++;
        }
        // Clicking the group row at its flat position expands it, and only then does its child get
        // a flat position of its own, so the child's position is computed after this click.
        menu.performItemClick(entries.getGroupView(events, false, null, menu), menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(events)), events);
        int live = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(events, 0));
        menu.performItemClick(entries.getChildView(events, 0, false, null, menu), live, 0);
        // Runs the queued main-looper work, so the fragment the child click put in the container
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        lives = main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID).getView();
    }

    /** The card of the live of that title, once shown. */
    private View card(String title) {
        RecyclerView list = lives.findViewById(R.id.live_list);
        View[] found = new View[1];
        // Each poll forces a measure and a 1080 by 5000 layout, because nothing lays the list out
        // by itself here; the tall height lets rows lower in the list be bound too.
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The loop does not break, so if several bound rows share the title, the last one
                // is kept.
                if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.title_live)).getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /**
     * Formats LMS_EVENT_DETAIL with the live id, sends the GET, and parses the answer as a JSON
     * object.
     */
    private static JsonObject detail(int liveId) {
        Context app = RuntimeEnvironment.getApplication();
        return JsonParser.parseString(new HttpRequestManager().sendGetRequest(app,
                app.getString(R.string.PREFIX_LMS_URL) + String.format(app.getString(R.string.LMS_EVENT_DETAIL), liveId), "")).getAsJsonObject();
    }

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void todaysLiveOfMyTrainingIsJoinedOnceItsMeetingRuns() {
        // The label and enabled state may be set after the card appears, so the test waits for
        // both.
        Button join = card("Permanence méthodologie").findViewById(R.id.bt_event_url);
        idleUntil(() -> main.getString(R.string.join).contentEquals(join.getText()) && join.isEnabled(), 10000);

        // Drops earlier started intents, so the one peeked after the click is the join's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        join.performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line still gets it.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8642/meeting/7201?userId=105", meeting.getStringExtra("url_to_load"));
    }

    @Test
    public void aLiveOnNowReadsAsStartedOnADeviceInAnotherZone() {
        // The server's clock, read on a device half a day ahead of it.
        SimpleDateFormat serverClock = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE);
        // Times are written in the server zone with no offset: the start one hour back and the end
        // one hour ahead, 3600000 ms each way.
        serverClock.setTimeZone(TimeZone.getTimeZone(main.getString(R.string.SERVER_TIMEZONE_FRANCE)));
        Live live = new Live();
        live.mStartDate = serverClock.format(new Date(System.currentTimeMillis() - 3600000));
        live.mEndDate = serverClock.format(new Date(System.currentTimeMillis() + 3600000));
        // Pacific/Kiritimati is UTC+14; it is set after the dates are formatted, so only the two
        // checks below run under it.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));

        assertTrue(FragmentLiveView.isLiveStarted(live));
        assertFalse(FragmentLiveView.isLiveEnded(live));
    }

    @Test
    public void aComingLiveTakesTheAnswerTheFavouriteAndTheCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CALENDAR);
        lives.findViewById(R.id.btn_filter_futur).performClick();
        View workshop = card("Atelier : réussir ses fiches");

        workshop.findViewById(R.id.bt_perhaps_participate).performClick();
        // The answer reaches the server asynchronously, so the detail is polled until
        // participationStatus has a participation, which must then be 3 after the perhaps button.
        idleUntil(() -> detail(7202).getAsJsonObject("participationStatus").has("participation"), 10000);
        assertEquals(3, detail(7202).getAsJsonObject("participationStatus").get("participation").getAsInt());

        // The card is looked up again rather than reused, since the list may have rebound its rows
        // after the answer.
        card("Atelier : réussir ses fiches").findViewById(R.id.add_live_to_favorite).performClick();
        lives.findViewById(R.id.btn_filter_favorite).performClick();
        card("Atelier : réussir ses fiches");
        // Under the favourites filter only the workshop may remain, so the adapter holds exactly
        // one item.
        assertEquals(1, ((RecyclerView) lives.findViewById(R.id.live_list)).getAdapter().getItemCount());

        card("Atelier : réussir ses fiches").findViewById(R.id.add_event_calendar).performClick();
        // Read with no wait: the calendar intent is expected to start within the click.
        Intent calendar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Atelier : réussir ses fiches", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > System.currentTimeMillis());
    }

    @Test
    public void aPullToRefreshShowsTheAnswerGivenMeanwhile() throws Exception {
        lives.findViewById(R.id.btn_filter_futur).performClick();
        card("Atelier : réussir ses fiches");
        Context app = RuntimeEnvironment.getApplication();
        // Sets the workshop's answer to 0 directly on the server, with LMS_EVENT_PARTICIPATE
        // formatted by 7202 and 0, so only a refresh can bring it to the card.
        new HttpRequestManager().sendPostRequest(app, app.getString(R.string.PREFIX_LMS_URL)
                + String.format(app.getString(R.string.LMS_EVENT_PARTICIPATE), 7202, 0), "", "");

        SwipeRefreshLayout swipe = lives.findViewById(R.id.swipe_container_wall);
        // The listener is taken from SwipeRefreshLayout's private mListener field and called
        // directly, in place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The chosen answer is drawn in white on the primary colour, the others the other way round.
        int white = app.getColor(R.color.white);
        int primary = app.getColor(R.color.primaryColor);
        // Passes once the refreshed card shows answer 0 as chosen, with not-participate white and
        // perhaps in the primary colour.
        idleUntil(() -> ((TextView) card("Atelier : réussir ses fiches").findViewById(R.id.bt_not_participate)).getCurrentTextColor() == white
                && ((TextView) card("Atelier : réussir ses fiches").findViewById(R.id.bt_perhaps_participate)).getCurrentTextColor() == primary, 10000);
    }

    @Test
    public void theSchoolsReplaysShowOnceTheSchoolScopeIsChecked() {
        // Opens the filter panel, ticks the school box, then switches to replays, all before the
        // card is looked up.
        lives.findViewById(R.id.filter_live).performClick();
        lives.findViewById(R.id.box_filter_shool).performClick();
        lives.findViewById(R.id.btn_filter_replay).performClick();

        Button replay = card("Live CEJM : les agents économiques").findViewById(R.id.bt_event_url);
        // On a replay the same bt_event_url button reads voir_le_replay instead of join.
        assertEquals(main.getString(R.string.voir_le_replay), replay.getText().toString());
        replay.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());
        // A replay opens LiveActivity with the int extra live_id rather than url_to_load;
        // aReplayLoadsTheLivesRecording in LiveActivityTest starts it the same way.
        assertEquals(7004, opened.getIntExtra("live_id", 0));
    }
}
