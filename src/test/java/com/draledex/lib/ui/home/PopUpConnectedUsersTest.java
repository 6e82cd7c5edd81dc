/*
 * Starts MainActivity for a logged-in learner, then puts the trainer online from a second
 * connection through trainerOnline. The test waits for the toolbar's connected-users count to
 * reach two and opens the popup. It finds the popup's RecyclerView among the window roots with
 * popupList and picks rows by their first-name text. The contact button and a tap on a name are
 * checked through the intents recorded on the application, and the trainer's stream is closed in
 * finally even when an assertion fails.
 */
package com.draledex.lib.ui.home;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.studilib.R;
import com.google.gson.JsonParser;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The toolbar's connected users: who else is online, the contact and profile they open. */
@RunWith(RobolectricTestRunner.class)
public class PopUpConnectedUsersTest {

    /**
     * The server is started once for the class, before any login request.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** The trainer of planning.json online on another device: a login, then an open stream of the hubs. */
    private static HttpURLConnection trainerOnline() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String prefix = c.getString(R.string.PREFIX_LMS_URL);
        // Logs in over HTTP with a JSON body and an empty third argument, and the token is read
        // from the response's "token" field.
        String login = new HttpRequestManager().sendPostRequest(c, prefix + c.getString(R.string.LMS_LOGIN), "",
                "{\"email\":\"julien.faure@ecole.test\",\"password\":\"Julien2024!\"}");
        String token = JsonParser.parseString(login).getAsJsonObject().get("token").getAsString();
        // The bearer token goes in the query string, URL-encoded so its space becomes "+". The
        // fixed connectionToken marks this as a different device from the learner's own.
        HttpURLConnection stream = (HttpURLConnection) new URL(prefix + c.getString(R.string.LMS_SGNALR)
                + "signalr/connect?connectionToken=other-device&Authorization=" + URLEncoder.encode("Bearer " + token, "UTF-8")).openConnection();
        stream.setRequestProperty("Accept", "text/event-stream");
        // Blocks until the server sends the first line of the event stream, so the trainer is
        // online before the test goes on. The connection stays open and the caller must disconnect
        // it.
        new BufferedReader(new InputStreamReader(stream.getInputStream(), StandardCharsets.UTF_8)).readLine();
        return stream;
    }

    /** The list of the popup window now shown. */
    private static RecyclerView popupList() {
        // Scans every window root, because the popup has its own window outside the activity's
        // view tree.
        RecyclerView list = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            RecyclerView found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.recycler_view_connected_user);
            // A root that holds the list but is not shown is skipped, and when several are shown
            // the last one wins. If none is found, the measure below throws a
            // NullPointerException.
            if (found != null && found.isShown()) list = found;
        }
        // Measures and lays out the list at 800 by up to 5000 pixels so the RecyclerView creates
        // its child rows. Without this, getChildCount could be 0 when row looks.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 5000);
        return list;
    }

    private static View row(RecyclerView list, String name) {
        // Only the rows laid out as children are searched, and the whole first-name text must
        // match exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView first = list.getChildAt(i).findViewById(R.id.tv_popup_profile_info_firstname);
            if (first.getText().toString().equals(name)) return list.getChildAt(i);
        }
        // Unlike TestSupport.row, a missing row throws here instead of returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void popupListsTheConnectedUsersWhoOpenTheirProfileOrAConversation() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", false);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity finish its start-up work before the second user connects.
        shadowOf(Looper.getMainLooper()).idle();
        HttpURLConnection trainer = trainerOnline();
        try {
            Toolbar toolbar = main.findViewById(R.id.toolbar);
            idleUntil(() -> {
                View action = toolbar.getMenu().findItem(R.id.action_connected_users).getActionView();
                String count = ((TextView) action.findViewById(R.id.tv_connected_users)).getText().toString();
                // The count text may still be empty before the first update, so it is checked
                // before parseInt. Two means the learner and the trainer.
                return !count.isEmpty() && Integer.parseInt(count) >= 2;
            }, 15000);
            toolbar.getMenu().findItem(R.id.action_connected_users).getActionView().performClick();

            RecyclerView list = popupList();
            View julien = row(list, "Julien Faure");
            View nora = row(list, "Nora L.");
            // The trainer's row must come before the learner's own row.
            assertTrue(list.indexOfChild(julien) < list.indexOfChild(nora));
            assertEquals("BTS Management Commercial Opérationnel", ((TextView) nora.findViewById(R.id.tv_popup_profile_info_parcours)).getText().toString());
            // a learner writes to learners only
            assertEquals(View.GONE, julien.findViewById(R.id.button_popup_profile_contact).getVisibility());

            nora.findViewById(R.id.button_popup_profile_contact).performClick();
            // The intent is read from the application's shadow, not the activity's.
            Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(NewConversationActivity.class.getName(), contact.getComponent().getClassName());
            // The profile id travels as an int under "ProfileId" here, but as a string under
            // "arg_profileId" when a profile opens. The default of -1 makes a missing extra fail.
            assertEquals(9101, contact.getIntExtra("ProfileId", -1));

            toolbar.getMenu().findItem(R.id.action_connected_users).getActionView().performClick();
            // popupList is called again so the newly shown list is found and laid out before a row
            // is tapped.
            list = popupList();
            row(list, "Julien Faure").findViewById(R.id.tv_popup_profile_info_firstname).performClick();
            Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("9104", profile.getStringExtra("arg_profileId"));
        } finally {
            // Disconnecting ends the trainer's stream even when an assertion above fails.
            trainer.disconnect();
        }
    }
}
