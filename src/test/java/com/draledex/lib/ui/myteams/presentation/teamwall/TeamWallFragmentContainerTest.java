/*
 * Opens a team's members page, pauses and resumes the main activity, then presses back. It waits
 * up to 5000 ms until the main container holds the team list again, so back navigation must still
 * work after a pause and resume.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall;

import static com.studilib.TestSupport.idleUntil;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.myteams.presentation.teamselect.TeamSelectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T2: a team's space goes back to the list of teams, also after the screen was paused. */
@RunWith(RobolectricTestRunner.class)
public class TeamWallFragmentContainerTest {

    @Test
    public void backFromATeamReturnsToTheTeams() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "My Teams");
        ForumScreens.teamPage(main, "Atelier paie", MembersTeamFragment.class);
        // The pause and resume come before back, so the team space's way back has to survive that
        // cycle.
        ForumScreens.lastMain.pause().resume();
        main.onBackPressed();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof TeamSelectFragment, 5000);
    }
}
