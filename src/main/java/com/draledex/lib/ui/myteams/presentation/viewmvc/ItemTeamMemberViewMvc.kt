/*
 * Declares the row view for one team member: callers bind a TeamMember, and listeners hear its
 * message clicks.
 */
package com.draledex.lib.ui.myteams.presentation.viewmvc

import com.draledex.lib.ui.myteams.presentation.model.TeamMember
import com.draledex.module_presentation_base.viewMvc.ViewMvc

interface ItemTeamMemberViewMvc : ViewMvc {

    interface Listener {
        fun onMessageClick(team: TeamMember)
    }

    fun bindData(team: TeamMember)

}
