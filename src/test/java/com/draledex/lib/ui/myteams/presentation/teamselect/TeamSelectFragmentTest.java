/*
 * Logs in, opens My Teams from the drawer and waits until the team list holds a known team. It
 * then checks that exactly two teams are listed and that a team of other users is absent. Finally
 * it taps a team and waits until the main container shows the team space.
 */
package com.draledex.lib.ui.myteams.presentation.teamselect;

import static com.studilib.TestSupport.row;
import com.studilib.TestSupport;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.myteams.presentation.teamwall.TeamWallFragmentContainer;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T1: the drawer's My Teams lists the user's teams; a team opens its space. */
@RunWith(RobolectricTestRunner.class)
public class TeamSelectFragmentTest {

    @Test
    public void theUsersTeamsAreListedAndATeamOpensItsSpace() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "My Teams");
        RecyclerView teams = main.findViewById(R.id.team_recycler_view);
        // Waiting for a named row, not just an adapter, means the count below is read only after
        // the teams have arrived.
        idleUntil(() -> teams.getAdapter() != null && row(teams, "Atelier paie") != null, 10000);
        assertEquals(2, teams.getAdapter().getItemCount());
        // A team the user does not belong to must have no row.
        assertNull(row(teams, "Révisions marketing"));

        row(teams, "Projet vitrine connectée").performClick();
        // The container is looked up by `MainActivity.CONTAINER_ID`, and the wait lasts up to 5000
        // ms.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof TeamWallFragmentContainer, 5000);
    }
}
