/*
 * Declares the row view for one team: callers bind a Team, and listeners are told when it is
 * clicked.
 */
package com.draledex.lib.ui.myteams.presentation.viewmvc

import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.module_presentation_base.viewMvc.ViewMvc

interface ItemTeamViewMvc: ViewMvc {

    interface Listener {
        fun onTeamClick(team: Team)
    }

    fun bindData(team: Team)

}
