/*
 * Inflates the team-select layout, keeps its RecyclerView and passes adapter taps on to every
 * registered listener. Each bindTeams call builds a new adapter and a new LinearLayoutManager, so
 * the new list replaces whatever was shown.
 */
package com.draledex.lib.ui.myteams.presentation.teamselect

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.lib.ui.myteams.presentation.teamselect.adapter.TeamSelectAdapter
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class TeamSelectViewMvcImpl(
    val layoutInflater: LayoutInflater,
    val parent: ViewGroup?
) : BaseObservableViewMvc<TeamSelectViewMvc.Listener>(), TeamSelectViewMvc, TeamSelectAdapter.Listener {

    val recyclerView: RecyclerView

    init {
        rootView = layoutInflater.inflate(R.layout.layout_grid_team_select, parent, false)
        recyclerView = rootView!!.findViewById(R.id.team_recycler_view)
    }

    private fun initRecyclerView(adapter: TeamSelectAdapter) {
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Called by the adapter as its listener; passes the chosen team to each view listener, such as
     * the fragment.
     */
    override fun onTeamSelected(team: Team) {
        for (listener in listeners) {
            listener.onTeamSelected(team)
        }
    }

    override fun bindTeams(teams: List<Team>) {
        initRecyclerView(TeamSelectAdapter(this, teams))
    }
}
