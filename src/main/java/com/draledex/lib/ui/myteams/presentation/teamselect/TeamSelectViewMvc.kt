/*
 * A team picker. bindTeams supplies the teams to show, and listeners get onTeamSelected with the
 * team that was chosen.
 */
package com.draledex.lib.ui.myteams.presentation.teamselect

import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface TeamSelectViewMvc : ObservableViewMvc<TeamSelectViewMvc.Listener> {

    interface Listener {
        fun onTeamSelected(team: Team)
    }

    fun bindTeams(teams: List<Team>)
}
