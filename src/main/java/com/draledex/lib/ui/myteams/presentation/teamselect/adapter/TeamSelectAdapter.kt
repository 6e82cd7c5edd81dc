/*
 * Creates a view for each holder with the adapter registered as that view's listener, and binds
 * teams[position] on each bind. A row click comes back through onTeamClick and is passed to the
 * outer listener's onTeamSelected.
 */
package com.draledex.lib.ui.myteams.presentation.teamselect.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.lib.ui.myteams.presentation.viewmvc.ItemTeamViewMvc
import com.draledex.lib.ui.myteams.presentation.viewmvc.ItemTeamViewMvcImpl

/**
 * One row per team; a tap on a row is passed on to listener.
 */
class TeamSelectAdapter(val listener: Listener, val teams: List<Team>) : RecyclerView.Adapter<ItemTeamViewHolder>(),
    ItemTeamViewMvc.Listener {

    interface Listener {
        fun onTeamSelected(team: Team)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemTeamViewHolder {
        // Registration happens once, when the row is created, so recycled rows keep reporting
        // clicks without registering again.
        return ItemTeamViewHolder(
            ItemTeamViewMvcImpl(parent).also { it.registerListener(this) }
        )
    }

    override fun onBindViewHolder(holder: ItemTeamViewHolder, position: Int) {
        holder.viewMvc.bindData(teams[position])
    }

    override fun getItemCount() = teams.size

    override fun onTeamClick(team: Team) {
        listener.onTeamSelected(team)
    }
}
