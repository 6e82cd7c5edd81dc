/*
 * Inflates a team row, shows the bound Team's name as its title, and makes the row clickable. A
 * click passes the last bound team to each registered listener. Because team is lateinit, a click
 * before bindData throws.
 */
package com.draledex.lib.ui.myteams.presentation.viewmvc

import android.view.ViewGroup
import android.widget.TextView

import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.module_presentation_base.extensions.inflate
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class ItemTeamViewMvcImpl(viewGroup: ViewGroup): BaseObservableViewMvc<ItemTeamViewMvc.Listener>(), ItemTeamViewMvc {

    lateinit var team: Team
    val titleTextView: TextView

    init {
        rootView = viewGroup.inflate(R.layout.item_team)
        titleTextView = findViewById(R.id.title_team)

        initView()
    }

    private fun initView() {
        // The listener is on the root view, so a tap anywhere in the row counts.
        rootView.setOnClickListener {
            for (listener in listeners) {
                listener.onTeamClick(team)
            }
        }
    }

    override fun bindData(team: Team) {
        this.team = team
        titleTextView.text = team.name
    }

}
