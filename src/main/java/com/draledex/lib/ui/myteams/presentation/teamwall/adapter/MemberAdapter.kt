/*
 * Shows a list of team members as RecyclerView rows. Each row is an ItemTeamMemberViewMvcImpl that
 * sends message clicks back to this adapter, which passes them on to the Listener given at
 * construction. members is a plain var, so assigning a new list does not refresh the RecyclerView
 * by itself.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.myteams.presentation.model.TeamMember
import com.draledex.lib.ui.myteams.presentation.viewmvc.ItemTeamMemberViewMvc
import com.draledex.lib.ui.myteams.presentation.viewmvc.ItemTeamMemberViewMvcImpl

class MemberAdapter(val listener: Listener, var members: List<TeamMember>) : RecyclerView.Adapter<ItemTeamMemberViewHolder>(),
ItemTeamMemberViewMvc.Listener{

    interface Listener {
        fun onMessageClick(member: TeamMember?)
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ItemTeamMemberViewHolder {
        // Every new row registers this adapter as its listener, so a click in any row reaches
        // onMessageClick below.
        return ItemTeamMemberViewHolder(
                ItemTeamMemberViewMvcImpl(parent).also { it.registerListener(this) }
        )
    }

    override fun onBindViewHolder(holder: ItemTeamMemberViewHolder, position: Int) {
        holder.viewMvc.bindData(members[position])
    }

    override fun getItemCount() = members.size

    override fun onMessageClick(member: TeamMember) {
        listener.onMessageClick(member)
    }
}
