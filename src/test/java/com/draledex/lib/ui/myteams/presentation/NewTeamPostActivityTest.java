/*
 * Opens a team's wall from the drawer as a logged-in user, taps the new-post button, and builds
 * the screen from the intent that tap started. It types a unique text, sends it from the menu and
 * waits for the screen to finish. It then checks the post twice: once in the server's team feed,
 * and once in the wall's list after the main screen is paused and resumed through the shared
 * `ForumScreens.lastMain`.
 */
package com.draledex.lib.ui.myteams.presentation;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import com.studilib.TestSupport;
import static com.studilib.TestSupport.row;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.myteams.presentation.teamwall.TeamWallFragment;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T6: a post written from the team's wall goes to that team and shows on its wall. */
@RunWith(RobolectricTestRunner.class)
public class NewTeamPostActivityTest {

    @Test
    public void aPostSentFromTheTeamWallGoesToThatTeam() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "My Teams");
        View wall = ForumScreens.teamPage(main, "Atelier paie", TeamWallFragment.class);
        wall.findViewById(R.id.bt_new_post).performClick();
        Intent intent = ForumScreens.startedActivity();
        assertEquals(NewTeamPostActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the captured intent, so it gets whatever extras the wall put
        // there for the team.
        NewTeamPostActivity screen = Robolectric.buildActivity(NewTeamPostActivity.class, intent).setup().get();
        // The `System.nanoTime()` suffix makes the text unique, so a post left on the server by an
        // earlier run cannot satisfy the checks below.
        String text = "Atelier paie : rendez-vous mardi à 14 h " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.et_activity_new_post_wall_content)).setText(text);
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The test treats the screen finishing as the sign that the send has ended; it waits up to
        // 10000 ms.
        idleUntil(screen::isFinishing, 10000);
        // This is the team feed filtered by `teamId` 3 with page size 50, and the new post must be
        // in its response.
        String feed = RuntimeEnvironment.getApplication().getString(R.string.LMS_NEWSFEED_WALL_V4) + "?pagesize=50&filter=0&teamId=3";
        assertTrue(api("POST", feed, "").toString().contains(text));

        // Pausing and resuming the main screen gives the wall the chance to show the post; the
        // next wait fails after 10000 ms if it never appears.
        ForumScreens.lastMain.pause().resume();
        RecyclerView posts = wall.findViewById(R.id.rv_fragment_wall);
        idleUntil(() -> row(posts, text) != null, 10000);
    }
}
