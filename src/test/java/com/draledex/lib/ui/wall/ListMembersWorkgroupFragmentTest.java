/*
 * Drives the members page beside the feed through the real drawer against the stub server, and
 * checks which section header each member's row sits under. A second user's presence is simulated
 * by opening a raw streaming request to the hubs endpoint, so the page's live updates can be seen
 * moving that member between sections. The stream is closed in a finally block, so the member does
 * not stay online for later tests. sectionOf walks the list's attached children top to bottom and
 * remembers the last header it passed, so it only sees rows currently laid out.
 */
package com.draledex.lib.ui.wall;

import static com.studilib.TestSupport.row;
import static com.draledex.lib.ui.wall.SocialScreens.text;
import static com.studilib.TestSupport.texts;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The "MEMBRES" page beside the feed: the workgroups' members by connection, and the contact button.
 * Paul's account is disabled, so he is never online; the others may be, through other tests' apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ListMembersWorkgroupFragmentTest {

    /**
     * Runs once for the class, before any test opens a screen that talks to the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** The title of the section the member's row is under, or null when the member is not shown. */
    private static String sectionOf(RecyclerView list, String pseudo) {
        row(list, "");
        String section = null;
        // Children are visited in layout order, so a header applies to every member row after it
        // until the next header.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            View title = child.findViewById(R.id.tv_title_header_section_workgroup_member);
            // The match needs the pseudo followed by the bar that texts puts after each text, so a
            // short name cannot match a longer name that starts with it.
            if (title != null) section = texts(title);
            else if (texts(child).startsWith(pseudo + "|")) return section;
        }
        // Null also covers a member whose row is filtered out or not attached, since getChildCount
        // counts only laid-out children.
        return null;
    }

    /** Another user's app connected to the hubs, until the returned connection is closed. */
    private static HttpURLConnection connectHubs(String token) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // nanoTime makes each connection token distinct, so repeated connections don't collide;
        // the bearer value is URL-encoded because it contains a space.
        String url = c.getString(R.string.PREFIX_LMS_URL) + c.getString(R.string.LMS_SGNALR) + "signalr/connect?connectionToken=members-test-"
                + System.nanoTime() + "&Authorization=" + URLEncoder.encode("Bearer " + token, "UTF-8");
        HttpURLConnection stream = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream sends the request and blocks until the response starts.
        InputStream in = stream.getInputStream();
        // Reads exactly as many bytes as the expected first event; readNBytes waits for them or
        // for the end of the stream, so the test goes on only once the hub has accepted the
        // connection.
        byte[] initialized = new byte["data: initialized\n\n".length()];
        in.readNBytes(initialized, 0, initialized.length);
        assertEquals("data: initialized\n\n", new String(initialized, StandardCharsets.UTF_8));
        // The stream stays open and keeps this user online; the caller must disconnect it.
        return stream;
    }

    @Test
    public void membersAreGroupedByConnectionLiveAndStudentsCanBeContacted() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("hugo.bernard@ecole.test", "Hugo2024!", "Mon fil");
        idleUntil(() -> main.findViewById(R.id.rv_workgroup_members) != null, 5000);
        RecyclerView list = main.findViewById(R.id.rv_workgroup_members);
        // Waiting on a member whose section never changes means the members and headers have
        // loaded, without racing presence updates.
        idleUntil(() -> sectionOf(list, "Paul D.") != null, 10000);
        // Child 0 is the header row that carries the member count.
        assertEquals("3 membres dans le groupe", text(list.getChildAt(0), R.id.tv_workgroup_nb_users));
        assertEquals("Récemment connectés|", sectionOf(list, "Paul D."));

        // While this stream is open, the page should move that member under the connected section.
        HttpURLConnection claire = connectHubs(token("claire.moreau@ecole.test", "Claire2024!"));
        try {
            idleUntil(() -> "Connectés|".equals(sectionOf(list, "Claire Moreau")), 10000);
        } finally {
            // Disconnecting in finally keeps the member from staying online for other tests even
            // when the wait times out.
            claire.disconnect();
        }

        ((SearchView) main.findViewById(R.id.workgroup_search_member)).setQuery("pau", false);
        // Both conditions are awaited together because the filter is applied asynchronously.
        idleUntil(() -> row(list, "Claire Moreau") == null && row(list, "Paul D.") != null, 5000);
        ((SearchView) main.findViewById(R.id.workgroup_search_member)).setQuery("", false);
        idleUntil(() -> row(list, "Claire Moreau") != null, 5000);

        // One member's row has no contact button; clicking another member's button must start the
        // new-conversation screen with that member's profile id, 101.
        assertEquals(View.GONE, row(list, "Claire Moreau").findViewById(R.id.button_popup_profile_contact).getVisibility());
        row(list, "Léa M.").findViewById(R.id.button_popup_profile_contact).performClick();
        // Under Robolectric, started activities are recorded on the application's shadow rather
        // than actually launched.
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewConversationActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(101, contact.getIntExtra(NewConversationActivity.PROFILE_ID, -1));
    }
}
