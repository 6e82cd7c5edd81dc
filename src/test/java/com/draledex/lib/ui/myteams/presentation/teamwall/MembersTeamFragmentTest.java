/*
 * Opens a team's members page, waits for its name to load, and checks that the count label matches
 * the list size and that each member's row shows their role. Tapping a member's message button
 * must start the new-conversation screen with that member's profile id. The visio button must be
 * enabled and start the visio screen, which is built from its intent and must load the team's room
 * address.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall;

import static com.studilib.TestSupport.row;
import com.studilib.TestSupport;
import static com.studilib.TestSupport.texts;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.draledex.lib.ui.myteams.BbCollabActivity;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** T4 and T5: a team's members, the message button and the team's visio room. */
@RunWith(RobolectricTestRunner.class)
public class MembersTeamFragmentTest {

    @Test
    public void theTeamsMembersAreListedWithTheirRoleAndMessageAndVisioOpen() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "My Teams");
        View page = ForumScreens.teamPage(main, "Projet vitrine connectée", MembersTeamFragment.class);
        // The page fills asynchronously; a non-empty team name marks the team's data as loaded.
        idleUntil(() -> ((TextView) page.findViewById(R.id.team_name)).getText().length() > 0, 10000);
        assertEquals("Projet vitrine connectée", ((TextView) page.findViewById(R.id.team_name)).getText().toString());
        RecyclerView members = page.findViewById(R.id.rv_workgroup_members);
        // The label is derived from the adapter size, so 3 rows must read "3 membre(s)".
        assertEquals(members.getAdapter().getItemCount() + " membre(s)", ((TextView) page.findViewById(R.id.member_count_textview)).getText().toString());
        // `texts` collects the row's texts, and the role label must be one of them.
        assertTrue(texts(row(members, "Claire Moreau")).contains("Responsable"));
        assertTrue(texts(row(members, "Hugo Bernard")).contains("Membre"));

        row(members, "Hugo Bernard").findViewById(R.id.message_button).performClick();
        Intent message = ForumScreens.startedActivity();
        assertEquals(NewConversationActivity.class.getName(), message.getComponent().getClassName());
        // With a default of 0, a missing "ProfileId" extra fails the check instead of passing by
        // chance.
        assertEquals(102, message.getIntExtra("ProfileId", 0));

        View visio = page.findViewById(R.id.team_visio_button);
        assertTrue(visio.isEnabled());
        visio.performClick();
        Intent room = ForumScreens.startedActivity();
        assertEquals(BbCollabActivity.class.getName(), room.getComponent().getClassName());
        BbCollabActivity screen = Robolectric.buildActivity(BbCollabActivity.class, room).setup().get();
        // The WebView is taken as the first child of the screen's content view.
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The expected address is the `PREFIX_LMS_URL` string followed by "visio/projet-vitrine".
        assertEquals(screen.getString(R.string.PREFIX_LMS_URL) + "visio/projet-vitrine", shadowOf(web).getLastLoadedUrl());
    }
}
