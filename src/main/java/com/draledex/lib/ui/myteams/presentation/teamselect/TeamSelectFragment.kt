/*
 * Shows the active teams and, when one is picked, replaces itself with that team's wall in the
 * container id passed at creation. onCreate reads that id from the arguments, and onCreateView
 * builds the view MVC and registers this fragment as its listener. onStart creates an
 * ObservableTaskMyTeam for all active teams and observes it. update gets the result string, drops
 * error payloads, turns the JSON array into Team objects and binds them to the view. A tap in the
 * list comes back through onTeamSelected.
 */
package com.draledex.lib.ui.myteams.presentation.teamselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.comm.ObservableTask.ObservableTaskMyTeam
import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.lib.ui.myteams.presentation.teamwall.TeamWallFragmentContainer
import com.draledex.module_presentation_base.extensions.logv

import java.util.Observable
import java.util.Observer

class TeamSelectFragment : MyAbstractFragment(), TeamSelectViewMvc.Listener, Observer {

    /**
     * Stays -1 only when the fragment has no arguments; newInstance always sets it.
     */
    private var containerId = -1
    private lateinit var viewMvc: TeamSelectViewMvc

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            containerId = it.getInt(CONTAINER_ID_ARG)
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMvc = TeamSelectViewMvcImpl(layoutInflater, null)
        viewMvc.registerListener(this)
        return viewMvc.rootView
    }

    override fun onStart() {
        super.onStart()
        viewMvc.registerListener(this)
        // 301 is the request code handed back as update's arg
        val obsTeam = ObservableTaskMyTeam(mContext, ObservableTaskMyTeam.TEAMS_GET_ALL_ACTIVE, "", null, null)
        // Results come back through update, where arg is compared with TEAMS_GET_ALL_ACTIVE to
        // tell which request answered.
        obsTeam.addObserver(this)
    }

    override fun isConnected() {}
    override fun notConnected() {}

    /**
     * If activity is null, nothing happens. commitAllowingStateLoss lets the replace run even
     * after state is saved, but then it may be lost on restore.
     */
    override fun onTeamSelected(team: Team) {
        val teamWallFragmentContainer = TeamWallFragmentContainer.newInstance(team)
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(containerId, teamWallFragmentContainer)
            ?.commitAllowingStateLoss()
    }

    override fun getAllViews(v: View) {}

    override fun update(o: Observable?, arg: Any?) {
        val result = (o as ObservableTaskMyTeam).getmResult()
        // A result that opens with an ERROR JSON object is ignored, and the list keeps what it
        // showed before.
        if (result.startsWith("{\"ERROR\":"))
            return

        logv(this, result)

        if (arg as Int == ObservableTaskMyTeam.TEAMS_GET_ALL_ACTIVE) {
            // The whole result must be a JSON array, and each element is mapped to a Team. An
            // empty array binds an empty list.
            val jsonElement = Gson().fromJson(result, JsonArray::class.java)
            val teams = jsonElement.map {
                Gson().fromJson(it, Team::class.java)
            }

            viewMvc.registerListener(this)
            viewMvc.bindTeams(teams)
        }
    }

    companion object {
        private const val CONTAINER_ID_ARG = "container_id_arg"
        const val TEAM_SELECT_FRAGMENT_TAG = "TeamSelectFragment"

        /**
         * Keeps containerId in the arguments bundle, so onCreate can read it again when the
         * fragment is recreated.
         */
        fun newInstance(containerId: Int): TeamSelectFragment {
            val bundle = Bundle().apply {
                putInt(CONTAINER_ID_ARG, containerId)
            }
            return TeamSelectFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getTitle(): String = "Teams"
    override fun getPageNameForAnalytics(): String = "TeamSelectFragment"
}
